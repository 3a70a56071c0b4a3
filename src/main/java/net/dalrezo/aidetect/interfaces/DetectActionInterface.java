package net.dalrezo.aidetect.interfaces;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Entry points the host calls for capture, compression, detection and review. Every detection
 * method is asynchronous and reports only through the supplied callback. The skuDetect overloads
 * differ by callback type. Those taking AIDetectCallback hand the upload to the host through
 * startUploadImage. Those taking AIDetectCallback2 have no upload hook, so the host does not
 * upload. fakePhotoDetect works the same way: the AIFakeDetectCallback variant takes a mode and a
 * host-side upload, and the AIFakeDetectCallback2 variant takes an identity id. Both compression
 * methods take the target size in kilobytes, for example 200 for about 200 KB.
 * compressBmpFileToTargetSize takes a long and compressImage takes an int. Each returns the output
 * path through CompressFileCallback.success. getCameraImg and getCameraImgList differ only in
 * delivering one path or a list of paths.
 */
public interface DetectActionInterface {

    /**
     * 获取网上照片，调用系统相册，异步
     *
     * @param context  上下文
     * @param callBack 回调
     */
    void getCameraImg(final Activity context, PhotoCallback<String> callBack);

    /**
     * 获取网上照片，调用系统相册，异步
     *
     * @param context  上下文
     * @param callBack 回调
     */
    void getCameraImgList(final Activity context, PhotoCallback<List<String>> callBack);

    /**
     * 获取网上照片，调用系统相册，异步
     *
     * @param context  上下文
     * @param callBack 回调
     */
    void getPhotoWithLocation(final Activity context, PhotosLocationCallback callBack);

    /**
     * 压缩文件成指定大小，异步
     *
     * @param filePath       图片路径
     * @param outFileMaxSize 要求图片达到的指定大小，单位kb
     * @param callback       回调,回调数据为压缩后的图片路径
     */
    void compressBmpFileToTargetSize(String filePath, long outFileMaxSize, CompressFileCallback callback);

    /**
     * 压缩文件，并输出压缩后的文件路径
     *
     * @param targetFilePath 原始文件路径
     * @param reqSize        目标大小 单位kb
     * @param callback       事件回调
     */
    void compressImage(String targetFilePath, int reqSize, CompressFileCallback callback);

    /**
     * 进行假图检测，异步
     *
     * @param context      上下文
     * @param imagePath    图片路径
     * @param identityId   识别id
     * @param fakeCallback 回调
     */
    void fakePhotoDetect(final Activity context, final String imagePath, String identityId, AIFakeDetectCallback2 fakeCallback);

    /**
     * 进行假图检测，异步
     *
     * @param context      上下文
     * @param imagePath    图片路径
     * @param mode         检测模式
     * @param fakeCallback 回调
     */
    void fakePhotoDetect(final Activity context, final String imagePath, int mode, AIFakeDetectCallback fakeCallback);

    /**
     * 进行货架检测，需传入业务类型标识，如food,add,italy等,异步
     *
     * @param type           业务类型标识
     * @param context        上下文
     * @param imagePath      图片路径
     * @param identityId     识别id
     * @param batchId        批次id
     * @param extra          备注说明
     * @param isSkipCheck    为 true 为严格过滤策略为 false 为一般性过滤策略
     * @param ApiType        传入要调用的接口
     * @param additionalExif 外部传入的 EXIF 值
     * @param callback       回调
     */
    void skuDetect(String type, final Activity context, final String imagePath, String identityId, String batchId, String extra, boolean isSkipCheck, String ApiType, String additionalExif, AIDetectCallback2 callback);

    /**
     * 进行货架检测，需传入业务类型标识，如food,add,italy等,异步
     *
     * @param type        业务类型标识
     * @param context     上下文
     * @param imagePath   图片路径
     * @param identityId  识别id
     * @param batchId     批次id
     * @param mode        检测模式
     * @param callback    回调
     */
    void skuDetect(String type, final Activity context, final String imagePath, String identityId, String batchId, int mode, AIDetectCallback callback);

    /**
     * 进行货架检测，需传入业务类型标识，如food,add,italy等,异步
     *
     * @param type          业务类型标识
     * @param context       上下文
     * @param imagePath     图片路径
     * @param identityId    识别id
     * @param batchId       批次id
     * @param discountPrice 优惠价
     * @param mode          检测模式
     * @param callback      回调
     */
    void skuDetect(String type, final Activity context, final String imagePath, String identityId, String batchId, String discountPrice, int mode, AIDetectCallback callback);

    /**
     * 进行货架检测，需传入业务类型标识，如food,add,italy等,异步
     *
     * @param type          业务类型标识
     * @param context       上下文
     * @param imagePath     图片路径
     * @param identityId    识别id
     * @param batchId       批次id
     * @param discountPrice 优惠价
     * @param callback      回调
     */
    void skuDetect(String type, final Activity context, final String imagePath, String identityId, String batchId, String discountPrice, AIDetectCallback2 callback);

    /**
     * 进行货架检测，需传入业务类型标识，如food,add,italy等,异步
     *
     * @param type          业务类型标识
     * @param context       上下文
     * @param imagePath     图片路径
     * @param identityId    识别id
     * @param batchId       批次id
     * @param discountPrice 优惠价
     * @param areaflag      区域标记
     * @param areatag       区域打标
     * @param callback      回调
     */
    void skuDetect(String type, final Activity context, final String imagePath, String identityId, String batchId, String discountPrice, boolean areaflag, String areatag, AIDetectCallback2 callback);

    /**
     * 进行货架检测，需传入业务类型标识，如food,add,italy等,异步
     *
     * @param type        业务类型标识
     * @param context     上下文
     * @param imagePath   图片路径
     * @param identityId  识别id
     * @param sceneId     场景id
     * @param callback    回调
     */
    void skuDetect(String type, final Activity context, final String imagePath, String identityId, int sceneId, AIDetectCallback callback);

    /**
     * 进行货架视频检测，传入视频路径，异步
     *
     * @param context    上下文
     * @param videoPath  视频路径
     * @param identityId 识别id
     * @param callback   回调
     */
    void skuVideoDetect(final Activity context, final String videoPath, String identityId, AIVideoDetectCallback callback);

    /**
     * 提交有误检测结果
     *
     * @param activity      上下文
     * @param detectLogInfo 异常日志
     */
    void reviewDetectResult(final Activity activity, final String detectLogInfo);

    /**
     * 提交有误检测结果
     *
     * @param activity      上下文
     * @param detectLogInfo 异常日志
     * @param identityId    识别id
     */
    void reviewDetectResult(final Activity activity, final String detectLogInfo, String identityId);

    /**
     * 清理缓存
     *
     * @param context 上下文
     */
    void clearCache(Context context);
}
