/*
 * Acts as a single access point for the detection features: almost every public method checks that
 * init has stored a configuration and context, then forwards its arguments to BizRequest for
 * request-style detections or to AIDetect for flows that need an Activity, camera or compression.
 * Call init first, because any guarded method called before it returns silently and never invokes
 * its callback. Init creates the log table, uploads stored log rows, optionally starts the offline
 * queue, and then starts the AI engine asynchronously. The engine result lands in aiInit and
 * initErrorMSG, which only checkInit reads; the guard does not wait for it.
 */
package net.dalrezo.aidetect;

import android.app.Activity;
import android.content.Context;

import com.ixrenix.enginesdk.AIConfig;
import com.ixrenix.enginesdk.common.EngineCallback;
import com.ixrenix.enginesdk.http.bean.Location;
import com.ixrenix.enginesdk.manager.AIManager;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.dalrezo.aidetect.bean.BusinessLogInfo;
import net.dalrezo.aidetect.db.XwAiSdkSQLFunction;
import net.dalrezo.aidetect.interfaces.AIDetectCallback;
import net.dalrezo.aidetect.interfaces.AIDetectCallback2;
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback;
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback2;
import net.dalrezo.aidetect.interfaces.AIVideoDetectCallback;
import net.dalrezo.aidetect.interfaces.CameraMixListCallback;
import net.dalrezo.aidetect.interfaces.CompressFileCallback;
import net.dalrezo.aidetect.interfaces.DetectActionInterface;
import net.dalrezo.aidetect.interfaces.DetectRequestInterface;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.interfaces.PhotoCallback;
import net.dalrezo.aidetect.interfaces.PhotosLocationCallback;
import net.dalrezo.aidetect.interfaces.SceneCameraCallback;
import net.dalrezo.aidetect.interfaces.UpdateListener;
import net.dalrezo.aidetect.offline.OfflineQueue;
import net.dalrezo.aidetect.ui.camera.MixCameraActivity;
import net.dalrezo.aidetect.update.UpdateJsUtils;
import net.dalrezo.aidetect.utils.LogUtils;

/**
 * @Description sdk的方法类
 */
public class XwAiSdk implements DetectRequestInterface, DetectActionInterface {
    /**
     * Taken from the Config in init and null until then; isInit needs it and config to be
     * non-null, and it is also the context passed to setLogBusinessInfo.
     */
    private Context context;
    private Config config;
    /**
     * Written only by the engine callback in initAIConfig, so it stays false until onSuccess runs,
     * and isInit never consults it.
     */
    private boolean aiInit;
    /**
     * Starts empty, so checkInit returns the same empty string before the engine has answered as
     * it does after a success; only onFailed gives it a message.
     */
    private String initErrorMSG = "";

    // region 初始化与单例

    private XwAiSdk() {

    }

    /**
     * Every call returns the one instance held by DefaultSdk, so config and context set by init
     * are shared by all callers.
     */
    public static XwAiSdk getInstance() {
        return DefaultSdk.create();
    }

    /**
     * Holder class: the JVM creates INSTANCE when this class is first initialised, which happens
     * on the first getInstance call, and class initialisation makes that creation happen once even
     * across threads.
     */
    private static class DefaultSdk {
        private static final XwAiSdk INSTANCE = new XwAiSdk();

        public static XwAiSdk create() {
            return INSTANCE;
        }
    }

    /**
     * 初始化配置
     * @param config 相关配置
     */
    public void init(Config config) {
        // Calling init again replaces the stored config and context and repeats every step below,
        // including another engine initialisation.
        this.config = config;
        this.context = config.getContext();

        // The table must exist before the query on the next line reads from it.
        XwAiSdkSQLFunction.initTable(context);
        // Stored log rows matching the "0" argument are read here and sent to API.uploadLog in one
        // batch.
        List<BusinessLogInfo> logInfos = XwAiSdkSQLFunction.query(context, "0");
        // A null or empty result skips the upload, so a fresh install makes no upload call.
        if (logInfos != null && logInfos.size() > 0) {
            API.uploadLog(context, logInfos);
        }
        // The offline queue is touched only when the config enables it; its init runs before start
        // so the queue has a context when it begins.
        if (config.isUseOfflineQueue()) {
            OfflineQueue.getInstance().init(context);
            OfflineQueue.getInstance().start();
        }
        // Runs last and returns before the engine answers, so init itself never reports engine
        // failure; callers check checkInit later for that.
        initAIConfig(config);
    }

    /**
     * Uses the JavaScript path from the stored config, which is why it needs init to have run
     * first.
     */
    public void updateJs(int number1, String number2, UpdateListener updateListener) {
        if (!isInit()) {
            return;
        }
        UpdateJsUtils.updateJs(this.context, number1, number2, this.config.getSfaJsPath(), updateListener);
    }
    // endregion

    // region 检测请求
    @Override
    public void skuDetect(String sku, String imagePath, String productId, String productUrl,
                          HttpRequestCallback<String> callback) {
        // Same guard as every detection method: before init the call returns without calling the
        // callback, so callers waiting on it get no result.
        if (!isInit()) {
            return;
        }
        // Request-style detections go to BizRequest with their arguments unchanged; this overload
        // sends no extra parameters.
        BizRequest.skuDetect(sku, imagePath, productId, productUrl, callback);
    }

    @Override
    public void offlineSkuDetect(String sku, String imagePath, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.offlineSkuDetect(sku, imagePath, callback);
    }

    @Override
    public void aigcDetect(String type, String url, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.aigcDetect(type, url, callback);
    }

    @Override
    public void skuDetect(String sku, String imagePath, String productId, String productUrl, Map<String, Object> extraParams ,HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        // Same as the shorter overload but carries extraParams through to BizRequest.
        BizRequest.skuDetect(sku, imagePath, productId, productUrl, extraParams, callback);
    }

    @Override
    public void skuDetect(String sku, String imagePath, String productId, String productUrl,
                          String searchImgUrl, Map<String, Object> extraParams ,HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.skuDetect(sku, imagePath, productId, productUrl, searchImgUrl, extraParams, callback);
    }

    @Override
    public void findSKUResult(String imgUrl, String sku, String findSkuTaskId,
                              HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.findSKUResult(imgUrl, sku, findSkuTaskId, callback);
    }

    @Override
    public void fakePhoto(String sku, HttpRequestCallback<Boolean> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.fakePhoto(sku, callback);
    }

    /**
     * Not part of the implemented interfaces, yet guarded and forwarded in the same way as
     * fakePhoto.
     */
    public void blurPhoto(String sku, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.blurPhoto(sku, callback);
    }

    @Override
    public void offlineFakePhoto(String imagePath, HttpRequestCallback<Boolean> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.offlineFakePhoto(imagePath, callback);
    }

    @Override
    public void offlineStoreDetect(String imagePath, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.offlineStoreDetect(imagePath, callback);
    }

    @Override
    public void storeHeadAccurateOcrDetect(String imgUrl, String storeId, Location location,
                                           HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.storeHeadAccurateOcrDetect(imgUrl, storeId, location, callback);
    }

    @Override
    public void imageCompare(String imagePath, List<String> stockImages, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.imageCompare(imagePath, stockImages, callback);
    }

    @Override
    public void mergeImage(String envImage, List<String> faceImages, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.mergeImage(envImage, faceImages, callback);
    }

    @Override
    public void getImageMergeResult(String taskId, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.getImageMergeResult(taskId, callback);
    }

    @Override
    public void mergeImage(String envImage, List<String> faceImages, int concatType, Map<String, String> samplingRate,
                           HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.mergeImage(envImage, faceImages, concatType, samplingRate, callback);
    }

    @Override
    public void placeDetect(String placeId, int type, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.placeDetect(placeId, type, callback);
    }

    @Override
    public void getCameraImg(Activity activity, PhotoCallback<String> file) {
        if (!isInit()) {
            return;
        }
        // Activity-based flows go to AIDetect, which receives the caller's Activity to start its
        // screens.
        AIDetect.getCameraImg(activity, file);
    }

    @Override
    public void getCameraImgList(Activity activity, PhotoCallback<List<String>> callback) {
        if (!isInit()) {
            return;
        }
        AIDetect.getCameraImgList(activity, callback);
    }

    @Override
    public void skuDetect(String callbackUrl, Activity mActivity, String productId,
                          String stockImg, int limit, AIDetectCallback callback) {
        if (!isInit()) {
            return;
        }
        // Short form: the empty string and two nulls fill the slots this overload does not take,
        // so it forwards with no scene, session or extra parameters.
        AIDetect.skuDetect(callbackUrl, mActivity, productId, stockImg,
                "", null, null, limit, callback);
    }

    @Override
    public void skuDetect(String callbackUrl, Activity mActivity, String productId,
                          String stockImg, Map<String ,Object> extraParams, int limit, AIDetectCallback callback) {
        if (!isInit()) {
            return;
        }
        // Like the short form, but extraParams takes the place of the second null.
        AIDetect.skuDetect(callbackUrl, mActivity, productId, stockImg,
                "", null, extraParams, limit, callback);
    }

    @Override
    public void skuDetect(String callbackUrl, Activity mActivity, String productId,
                          String stockImg, String sceneCode, int limit, AIDetectCallback callback) {
        if (!isInit()) {
            return;
        }
        // Forwards sceneCode with nulls in the two following slots.
        AIDetect.skuDetect(callbackUrl, mActivity, productId, stockImg,
                sceneCode, null, null, limit, callback);
    }

    @Override
    public void skuDetect(String callbackUrl, Activity mActivity, String productId,
                          String stockImg, String sceneCode, Map<String ,Object> extraParams, int limit, AIDetectCallback callback) {
        if (!isInit()) {
            return;
        }
        // Argument order here is empty string, then sceneCode, then extraParams, unlike the
        // overload above that passes sceneCode first.
        AIDetect.skuDetect(callbackUrl, mActivity, productId, stockImg,
                "", sceneCode, extraParams, limit, callback);
    }

    @Override
    public void skuDetect(String callbackUrl, Activity activity, String productId, String stockImg,
                          String sceneCode, String sessionId, String extraInfo,
                          AIDetectCallback2 aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        // Forwards everything unchanged, including the free-form extraInfo string.
        AIDetect.skuDetect(callbackUrl, activity, productId, stockImg, sceneCode, sessionId, extraInfo, aiDetectCallback);
    }

    @Override
    public void skuDetect(String callbackUrl, Activity mActivity, String productId,
                          String stockImg, String sceneCode, String sessionId, int limit, AIDetectCallback callback) {
        if (!isInit()) {
            return;
        }
        AIDetect.skuDetect(callbackUrl, mActivity, productId, stockImg,
                sceneCode, sessionId, limit, callback);
    }

    @Override
    public void getPhotoWithLocation(Activity activity, PhotosLocationCallback photoCallback) {
        if (!isInit()) {
            return;
        }
        AIDetect.getPhotoWithLocation(activity, photoCallback);
    }

    @Override
    public void skuDetect(String callbackUrl, Activity activity, String productId,
                          String stockImg, String sceneCode, String sessionId,
                          AIDetectCallback2 aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        // Defaults to sere false and an empty year, so it reaches the same AIDetect method as the
        // two overloads below.
        AIDetect.skuDetect(callbackUrl, activity, productId, stockImg,
                sceneCode, sessionId, false, "", aiDetectCallback);
    }

    @Override
    public void skuDetect(String callbackUrl, Activity activity, String productId,
                          String stockImg, String sceneCode, String sessionId, boolean sere,
                          String year, AIDetectCallback2 aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        AIDetect.skuDetect(callbackUrl, activity, productId, stockImg,
                sceneCode, sessionId, sere, year, aiDetectCallback);
    }

    @Override
    public void skuDetect(String callbackUrl, Activity activity, String productId,
                          String stockImg, String sceneCode, String sessionId, boolean sere,
                          String year, String country, AIDetectCallback2 aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        // Fullest AIDetect2 form; the shorter overloads above pass defaults for sere, year and
        // country or omit them.
        AIDetect.skuDetect(callbackUrl, activity, productId, stockImg,
                sceneCode, sessionId, sere, year, country, aiDetectCallback);
    }

    @Override
    public void fakePhotoDetect(Activity activity, String storeId, int limit,
                                AIFakeDetectCallback aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        AIDetect.fakePhotoDetect(activity, storeId, limit, aiDetectCallback);
    }

    @Override
    public void fakePhotoDetect(Activity activity, String storeId, String apiCode,
                                AIFakeDetectCallback2 aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        AIDetect.fakePhotoDetect(activity, storeId, apiCode, aiDetectCallback);
    }

    @Override
    public void videoDetect(String videoPath, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.videoDetect(videoPath, callback);
    }

    @Override
    public void getVideoDetectResult(String taskId, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.getVideoDetectResult(taskId, callback);
    }

    @Override
    public void getPriceDetectResult(String taskId, String userId, String businessDate, HttpRequestCallback<String> callback) {
        if (!isInit()) {
            return;
        }
        BizRequest.getPriceDetectResult(taskId, userId, businessDate, callback);
    }

    @Override
    public void setLogBusinessInfo(String page, String userId, String businessCode,
                                   String businessId, String businessContent) {
        if (!isInit()) {
            return;
        }
        // Uses the context stored by init rather than one passed in, which is why the guard is
        // needed for the logging data.
        AIDetect.setLogBusinessInfo(context, page, userId, businessCode,
                businessId, businessContent);
    }

    @Override
    public void clearCache(Context context) {
        if (!isInit()) {
            return;
        }
        // Checks the stored state but clears using the context argument, which may differ from the
        // one given to init.
        AIDetect.clearCache(context);
    }

    @Override
    public void reviewDetectResult(Activity activity, String taskId) {
        if (!isInit()) {
            return;
        }
        // Passes an empty productId and puts taskId in the third slot, the one the other overload
        // uses for storeId.
        AIDetect.reviewDetectResult(activity, "", taskId);
    }

    @Override
    public void reviewDetectResult(Activity activity, String productId, String storeId) {
        if (!isInit()) {
            return;
        }
        AIDetect.reviewDetectResult(activity, productId, storeId);
    }

    @Override
    public void skuVideoDetect(Activity activity, String productId, String sceneCode, AIVideoDetectCallback aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        AIDetect.skuVideoDetect(activity, productId, sceneCode, aiDetectCallback);
    }

    public void startMixCamera(Activity activity, boolean needCollect, boolean takePhoto, String productId, CameraMixListCallback aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        // Defaults isAddWater to true and delegates to the overload below, which runs the guard a
        // second time.
        startMixCamera(activity, needCollect, takePhoto, productId, true, aiDetectCallback);
    }

    public void startMixCamera(Activity activity, boolean needCollect, boolean takePhoto, String productId,boolean isAddWater, CameraMixListCallback aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        // Supplies fixed camera values (2, 30, 30, 2 and MixCameraActivity.area_rate) plus zero
        // for isInSku and aiRecognize, so only the flags and productId come from the caller.
        AIDetect.startMixCamera(activity, 2, 30, 30, 2, MixCameraActivity.area_rate, needCollect, takePhoto,
                0, productId, 0,isAddWater, aiDetectCallback);
    }

    public void startMixCamera(Activity activity, int cameraType, int productType, int tipsType, int agreementType, double ratio, boolean needCollect, boolean takePhoto, int isInSku, String productId, int aiRecognize, CameraMixListCallback aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        // Defaults isAddWater to true and passes every other argument through to the full
        // overload.
        startMixCamera(activity, cameraType, productType, tipsType, agreementType, ratio, needCollect, takePhoto, isInSku, productId, aiRecognize, true,aiDetectCallback);
    }

    public void startMixCamera(Activity activity, int cameraType, int productType, int tipsType, int agreementType, double ratio, boolean needCollect, boolean takePhoto, int isInSku, String productId, int aiRecognize, boolean isAddWater, CameraMixListCallback aiDetectCallback) {
        if (!isInit()) {
            return;
        }
        AIDetect.startMixCamera(activity, cameraType, productType, tipsType, agreementType, ratio, needCollect, takePhoto, isInSku, productId, aiRecognize,isAddWater, aiDetectCallback);
    }

    public void startSceneCamera(Activity activity, int magnification, int productType, int frameType, int agreementType, double ratio, boolean needImg, boolean takePhoto, int shopId, String productId, SceneCameraCallback cameraSceneCallback) {
        if (!isInit()) {
            return;
        }
        // Scene camera flow; every argument is forwarded in the order received.
        AIDetect.startSceneCamera(activity, magnification, productType, frameType, agreementType, ratio, needImg, takePhoto, shopId, productId, cameraSceneCallback);
    }

    // endregion

    // region 压缩图片相关
    @Override
    public void compressImage(String srcFileName, int qualityLevel, CompressFileCallback callback) {
        if (!isInit()) {
            return;
        }
        // qualityLevel is passed unchanged; its range is left to AIDetect.
        AIDetect.compressImage(srcFileName, qualityLevel, callback);
    }

    @Override
    public void compressBmpFileToTargetSize(String srcFileName, long expectedSize, CompressFileCallback callback) {
        // The only shown method without the init guard, so it works before init; it checks instead
        // that the source file exists.
        File oldFile = new File(srcFileName);
        // When the file is missing nothing is called, so the callback never fires and the caller
        // gets no error.
        if (oldFile.exists()) {
            AIDetect.compressBmpFileToTargetSize(oldFile, expectedSize, callback);
        }
    }

    // endregion

    private boolean isInit() {
        // Only logs; the result comes from the separate check below, and the engine outcome held
        // in aiInit plays no part.
        if (config == null || context == null) {
            LogUtils.e("not init");
        }
        return context != null && config != null;
    }

    /**
     * Reports engine initialisation: the failure message after onFailed, otherwise empty, which
     * also covers the time before the engine answers.
     */
    public String checkInit() {
        if (!aiInit) {
            return initErrorMSG;
        }
        return "";
    }

    /**
     * Returns null before init, because config is set only there.
     */
    public Config getConfig() {
        return config;
    }

    /**
     * Builds the engine config from the SDK config, mixing getters with the direct fields
     * userAccountCode and aiUserName, and fixes blur at 30 with debug and collection switched off
     * whatever the Config holds.
     */
    private void initAIConfig(Config config) {
        // 配置相关信息
        AIConfig aiConfig = new AIConfig.Builder()
                .accessKey(config.getAccessKey())
                .accountId(config.userAccountCode)
                .account(config.getAccount())
                .userName(config.aiUserName)
                .url(config.getUrl())
                .setBlur(30)
                .isDebug(false)
                .setCollect(false)
                .build();

        //初始化SDK
        AIManager.getInstance().initSdk(context, aiConfig, new EngineCallback() {
            // A success clears any message left by an earlier failed init, so checkInit goes back
            // to empty.
            @Override
            public void onSuccess(String msg) {
                aiInit = true;
                initErrorMSG = "";
                LogUtils.d("初始化成功:" + msg);
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                // Saves the message with a prefix for checkInit and logs the code, which is not
                // kept anywhere else.
                aiInit = false;
                initErrorMSG = "AI初始化失败:" + errorMsg;
                LogUtils.d("初始化失败:" + "errorMsg=" + errorMsg + " code=" + code);
            }
        });
    }

}
