package net.dalrezo.aidetect.interfaces;

import android.app.Activity;

import com.ixrenix.enginesdk.http.bean.Location;

import java.util.List;
import java.util.Map;

/**
 * 提供给外部调用的接口
 */
public interface DetectRequestInterface {

    /**
     * 进行货架检测，异步
     *
     * @param type          货架检测的路由类型,如:food,goods,beer,note,refridge等
     * @param activity      上下文
     * @param imagePath     图片路径
     * @param identityId    识别id
     * @param batchId       批次id
     * @param options       参数 discountIcon :String类型，折扣标志图标，目前支持1—9；0代表不打标；-1 代表按照排序顺序（从左到右）进行打标；1代表“4.8折”；2代表“免费”；3代表“半价”；4~9是用户自行指定的图标； discount :float类型，百分比折扣：80.0代表8折（区域级别的优先）
     * @param imageCount    图片编号
     * @param callback      回调
     */
    void skuDetect(String type, Activity activity, String imagePath, String identityId, String batchId, Map<String, Object> options, int imageCount, AIDetectCallback callback);

    /**
     * 进行货架检测，异步
     *
     * @param type          货架检测的路由类型,food,goods等
     * @param activity      上下文
     * @param imagePath     图片路径
     * @param identityId    识别id
     * @param options       参数 discountIcon :String类型，折扣标志图标，目前支持1—9；0代表不打标；-1 代表按照排序顺序（从左到右）进行打标；1代表“4.8折”；2代表“免费”；3代表“半价”；4~9是用户自行指定的图标； discount :float类型，百分比折扣：80.0代表8折（区域级别的优先）
     * @param imageCount    图片编号
     * @param callback      回调
     */
    void skuDetect(String type, Activity activity, String imagePath, String identityId, Map<String, Object> options, int imageCount, AIDetectCallback callback);

    /**
     * 进行货架检测，异步
     *
     * @param type         业务类型标识
     * @param activity     上下文
     * @param imagePath    图片路径
     * @param identityId   识别id
     * @param batchId      批次id
     * @param discountIcon 打折图标，目前支持1—9；0代表不打标；-1 代表按照排序顺序（从左到右）进行打标；1代表“4.8折”；2代表“免费”；3代表“半价”；4~9是用户自行指定的图标
     * @param discount     打折比例 支持两位小数
     * @param callback     回调
     */
    void skuDetect(String type, Activity activity, String imagePath, String identityId, String batchId, String discountIcon, String discount, AIDetectCallback2 callback);

    /**
     * 进行假图检测，异步
     *
     * @param imageUrl 图片路径
     * @param callBack 回调
     */
    void fakePhoto(String imageUrl, HttpRequestCallback<Boolean> callBack);

    /**
     * 进行离线假图检测，异步
     *
     * @param imageUrl     图片路径
     * @param callBack     回调
     */
    void offlineFakePhoto(String imageUrl, HttpRequestCallback<Boolean> callBack);

    /**
     * 进行离线货架检测，异步
     *
     * @param imageUrl    图片路径
     * @param identityId  识别id
     * @param callBack    回调
     */
    void offlineSkuDetect(String imageUrl, String identityId, HttpRequestCallback<String> callBack);

    /**
     * 进行离线门店检测，异步
     *
     * @param imageUrl   图片路径
     * @param callBack   回调
     */
    void offlineStoreDetect(String imageUrl, HttpRequestCallback<String> callBack);

    /**
     * 获取图集合成结果，异步
     *
     * @param tid         图集id
     * @param callBack    回调
     */
    void getImageMergeResult(String tid, HttpRequestCallback<String> callBack);

    /**
     * 获取视频检测结果，异步
     *
     * @param videoId  视频ID
     * @param callBack 回调
     */
    void getVideoDetectResult(String videoId, HttpRequestCallback<String> callBack);

    /**
     * aigc图片检测
     *
     * @param uuid     请求码
     * @param jpegShot 图片路径
     * @param callBack 回调
     */
    void aigcDetect(String uuid, String jpegShot, HttpRequestCallback<String> callBack);

    /**
     * 门头OCR检测
     *
     * @param imageUrl    图片路径
     * @param identityId  识别id
     * @param location    拍摄位置
     * @param callBack    回调
     */
    void storeHeadAccurateOcrDetect(String imageUrl, String identityId, Location location, HttpRequestCallback<String> callBack);

    /**
     * 使用离线相似图片比较方法
     *
     * @param imageUrl   图片路径
     * @param imageCodes 图片特征码列表
     * @param callBack   回调
     */
    void imageCompare(String imageUrl, List<String> imageCodes, HttpRequestCallback<String> callBack);


    /**
     * 使用离线地点识别模块
     *
     * @param imageUrl    图片路径
     * @param detectModel 检测模块id
     * @param callBack    回调
     */
    void placeDetect(String imageUrl, int detectModel, HttpRequestCallback<String> callBack);

    /**
     * 合并图片，异步
     *
     * @param mp       mp参数包含图集主图
     * @param mapUrl   mp参数包含图集图片列表
     * @param imageNum 合并后图片数量
     * @param options  其他参数
     * @param callBack 回调
     */
    void mergeImage(String mp, List<String> mapUrl, int imageNum, Map<String, String> options, HttpRequestCallback<String> callBack);

    /**
     * 合并图片，异步
     *
     * @param mp       mp参数包含图集主图
     * @param mapUrl   mp参数包含图集图片列表
     * @param callBack 回调
     */
    void mergeImage(String mp, List<String> mapUrl, HttpRequestCallback<String> callBack);

    /**
     * 进行货架检测，需传入业务类型标识，如food,add,italy等,异步,在线接口
     *
     * @param type           业务类型标识
     * @param imagePath      图片路径
     * @param identityId     识别id
     * @param batchId        批次id
     * @param priceDetect    优惠价
     * @param options        参数 discountIcon :String类型，折扣标志图标，目前支持1—9；0代表不打标；-1 代表按照排序顺序（从左到右）进行打标；1代表“4.8折”；2代表“免费”；3代表“半价”；4~9是用户自行指定的图标； discount :float类型，百分比折扣：80.0代表8折（区域级别的优先）
     * @param callback       回调
     */
    void skuDetect(String type, String imagePath, String identityId, String batchId, String priceDetect, Map<String, Object> options, HttpRequestCallback<String> callback);

    /**
     * 进行货架检测，需传入业务类型标识，如food,add,italy等,异步,在线接口
     *
     * @param type           业务类型标识
     * @param imagePath      图片路径
     * @param identityId     识别id
     * @param batchId        批次id
     * @param options        其他参数
     * @param callback       回调
     */
    void skuDetect(String type, String imagePath, String identityId, String batchId, Map<String, Object> options, HttpRequestCallback<String> callback);

    /**
     * 进行货架检测，需传入业务类型标识，如food,add,italy等,异步,在线接口
     *
     * @param type           业务类型标识
     * @param imagePath      图片路径
     * @param identityId     识别id
     * @param batchId        批次id
     * @param callback       回调
     */
    void skuDetect(String type, String imagePath, String identityId, String batchId, HttpRequestCallback<String> callback);

    /**
     * 查询货架检测结果，异步
     *
     * @param type       业务类型标识
     * @param jpegMd5    检测后返回jpegmd5
     * @param uploadTime 上传时间
     * @param callback   回调
     */
    void findSKUResult(String type, String jpegMd5, String uploadTime, HttpRequestCallback<String> callback);

    /**
     * 获取价格检测结果，异步
     *
     * @param type          业务类型标识
     * @param imagePath     图片路径
     * @param identityId    识别id
     * @param callback      回调
     */
    void getPriceDetectResult(String type, String imagePath, String identityId, HttpRequestCallback<String> callback);

    /**
     * 设置日志业务信息
     *
     * @param tuid 可传配置id
     * @param templateTaskUuid 设置任务id
     * @param identityId 识别id
     * @param floorId 楼层id
     * @param locationInfo 位置描述
     */
    void setLogBusinessInfo(String tuid, String templateTaskUuid, String identityId, String floorId, String locationInfo);

    /**
     * 进行视频检测，异步
     *
     * @param filePath 视频路径
     * @param callBack 回调
     */
    void videoDetect(String filePath, HttpRequestCallback<String> callBack);
}
