/*
 * Implements the SDK engine as a holder-based singleton that turns caller parameter maps into JSON
 * response strings. initSdk copies AIConfig into static AISdkConfig fields and initializes
 * BaseManager, then a background task loads the tenant configuration from the server or from a
 * cached config.json, checks the tenant expiry, caches the config and starts model downloads.
 * parseCallback posts the outcome to the main thread and sets isInit only on a "200" code. Each
 * detection method requires isInit, asks getDetectType whether that interface is served remotely
 * (1) or runs on the device (2), and calls HttpManager or BaseManager accordingly, wrapping device
 * results into response objects. SKU results are grouped by name prefix and classified through
 * skuMap, which detectSku and XwDetect reload from a JSON file before merging.
 */
package com.ixrenix.enginesdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.enginesdk.AIConfig;
import com.ixrenix.enginesdk.camera.Stitch;
import com.ixrenix.enginesdk.common.EngineCallback;
import com.ixrenix.enginesdk.http.common.HttpManager;
import com.ixrenix.enginesdk.http.exception.ExceptionAnalysis;
import com.ixrenix.enginesdk.log.LogAi;
import com.ixrenix.enginesdk.log.LogCollectManager;
import com.ixrenix.enginesdk.log.LogUploadManager;
import com.ixrenix.enginesdk.model.AIDetectData;
import com.ixrenix.enginesdk.model.AIDetectionResult;
import com.ixrenix.enginesdk.model.AIHeapAreaInfo;
import com.ixrenix.enginesdk.model.AIImageInfo;
import com.ixrenix.enginesdk.model.BResponse;
import com.ixrenix.enginesdk.model.BlurData;
import com.ixrenix.enginesdk.model.BlurResponse;
import com.ixrenix.enginesdk.model.ConfigResponse;
import com.ixrenix.enginesdk.model.ErrorData;
import com.ixrenix.enginesdk.model.HeapAreaResponse;
import com.ixrenix.enginesdk.model.InterfaceInfoResponse;
import com.ixrenix.enginesdk.model.InterfaceTypeEnum;
import com.ixrenix.enginesdk.model.MapData;
import com.ixrenix.enginesdk.model.SceneInfo;
import com.ixrenix.enginesdk.model.SceneInfos;
import com.ixrenix.enginesdk.model.SceneResponse;
import com.ixrenix.enginesdk.model.SdkErrorEnum;
import com.ixrenix.enginesdk.model.SkewResponse;
import com.ixrenix.enginesdk.model.SkuData;
import com.ixrenix.enginesdk.model.SkuResponse;
import com.ixrenix.enginesdk.model.StoreData;
import com.ixrenix.enginesdk.model.VideoResult;
import com.ixrenix.enginesdk.model.VideoStitchResult;
import com.ixrenix.enginesdk.utils.AIDeviceUtil;
import com.ixrenix.enginesdk.utils.AIFileUtils;
import com.ixrenix.enginesdk.utils.AINetworkUtil;
import com.ixrenix.enginesdk.utils.AISPUtils;
import com.ixrenix.enginesdk.utils.DateUtil;
import com.ixrenix.enginesdk.utils.EngineContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EngineImpl extends EngineManager {
    private String TAG = EngineImpl.class.getSimpleName();
    /**
     * Maps a trimmed skuName to its JSON entry from sku.json or wuliao.json. The map is cleared
     * only when the file exists, so a missing file leaves the previous entries in use. Both SKU
     * parsers read it to fill the actual name, code, brand and type of each grouped SKU name.
     */
    private HashMap<String, JSONObject> skuMap = new HashMap<>();
    /**
     * Set to true only inside parseCallback when a "200" code arrives before the stored expiry
     * time; nothing in this class sets it back to false, so later failed initSdk calls keep an
     * earlier successful state.
     */
    private boolean isInit = false;

    /**
     * InstanceHolder
     */
    protected static class EngineManagerImplHolder {
        /**
         * The JVM initializes this holder class, and so creates the single instance, the first
         * time getInstance touches it; class initialization is serialized by the JVM, so
         * concurrent first calls share one instance.
         */
        private static final EngineImpl engineImpl = new EngineImpl();
    }

    /**
     * Package-private, so code outside this package has to go through getInstance.
     */
    EngineImpl() {

    }

    /**
     * get Instance
     *
     * @return EngineManager
     */
    static EngineImpl getInstance() {
        return EngineManagerImplHolder.engineImpl;
    }

    @Override
    public boolean isInited() {
        // initSdk returns before the background config request finishes, so this reads false until
        // the success callback has been posted and run on the main thread.
        return isInit;
    }

    /**
     * init sdk
     */
    @Override
    public void initSdk(final Context context, AIConfig config, final EngineCallback callback) {
        // The configuration travels through static fields of AISdkConfig, not through this fresh
        // instance, so each initSdk call overwrites the values seen by every user of AISdkConfig.
        final AISdkConfig aiConfig = new AISdkConfig();
        AISdkConfig.BASE_URL = config.getUrl();
        AISdkConfig.USERNAME = config.getUserName();
        AISdkConfig.ACCOUNT = config.getAccount();
        AISdkConfig.ACCOUNT_ID = config.getAccountId();
        AISdkConfig.ACCESS_KEY = config.getAccessKey();
        AISdkConfig.BLUR_THRESHOLD = config.getBlur();
        AISdkConfig.DEBUG = config.isDebug();
        // On failure this method stops here without posting any callback itself and without
        // starting the config request; the callback is handed to BaseManager along with the
        // context.
        boolean isSuccess = BaseManager.getInstance().initSdk(context, aiConfig, callback);
        // Log upload is started before the success check, so it runs even when BaseManager
        // initialization fails.
        LogUploadManager.getInstance().upLoad();
        if (!isSuccess) {
            return;
        }
        // Network and file work runs off the caller's thread; every outcome, success or failure,
        // reaches the callback through parseCallback, which posts to the main thread.
        EngineContext.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean connection = AINetworkUtil.isNetConnection(EngineContext.getInstance().getContext());
                    String config = "";
                    // Offline, the method falls back to the config.json that parseExpiredTime
                    // wrote after an earlier successful start. If no such file exists, config
                    // stays an empty string.
                    if (!connection) {
                        String pathname = AISdkConfig.getDownloadDir() + "config.json";
                        File file = new File(pathname);
                        if (file.exists()) {
                            config = AIFileUtils.readTxt(pathname);
                        }
                    } else {
                        // Device and account identity sent with the configuration request; the
                        // account values come from the static fields set at the start of initSdk.
                        Map<String, Object> param = new HashMap<>();
                        param.put("machineId", AIDeviceUtil.getUniqueDeviceID(EngineContext.getInstance().getContext()));
                        param.put("machineType", AIDeviceUtil.getDeviceType());
                        param.put("operationVersion", AIDeviceUtil.getDeviceSysVersion());
                        param.put("machineModel", Build.BRAND + "/" + Build.PRODUCT);
                        param.put("accountId", AISdkConfig.ACCOUNT_ID);
                        param.put("userName", AISdkConfig.USERNAME);
                        config = HttpManager.getInstance().getConfigInfo(param);
                    }
                    // Gson returns null for empty input, so an offline start without a cached file
                    // ends in the failure branch below and is reported as a network error.
                    final ConfigResponse configResponse = new Gson().fromJson(config, ConfigResponse.class);
                    // Success needs all three: a parsed response, the exact code string "200" and
                    // a data object. Online failures forward the server's code and message;
                    // offline failures always report ERROR_NET, whatever the cached file held.
                    if (configResponse == null || !"200".equals(configResponse.getCode()) || configResponse.getData() == null) {
                        if (connection) {
                            parseCallback(callback, configResponse.getCode(), configResponse.getMessage());
                        } else {
                            parseCallback(callback, SdkErrorEnum.ERROR_NET.getCode(), SdkErrorEnum.ERROR_NET.getDesc());
                        }
                    } else {
                        // A valid response still has to pass the expiry check, which also persists
                        // the config and starts downloads.
                        parseExpiredTime(configResponse, callback);
                    }
                } catch (Exception e) {
                    // Any exception in the request, the file read or the JSON parsing ends as
                    // ERROR_INIT; the message is logged and also sent to the log collector.
                    LogAi.e(TAG, e.getMessage());
                    LogCollectManager.getInstance().warn(new RuntimeException(e.getMessage()).fillInStackTrace());
                    parseCallback(callback, SdkErrorEnum.ERROR_INIT.getCode(), SdkErrorEnum.ERROR_INIT.getDesc());
                }
            }
        });
    }

    /**
     * expiredTime is read as epoch milliseconds, compared with System.currentTimeMillis; 0 means
     * no expiry. An empty value reports ERROR_EXPIRED. A past time, e.g. 1000 when the clock is
     * far later, resets the stored value, deletes the account directory and reports ERROR_EXPIRED.
     * Otherwise the config becomes current, replaces config.json, the server code is reported and
     * model downloads start. A non-numeric value makes Long.valueOf throw, which the catch turns
     * into ERROR_INIT.
     */
    protected void parseExpiredTime(ConfigResponse configResponse, EngineCallback callback) {
        try {
            ConfigResponse.DataDTO.TenantInfo tenantInfo = configResponse.getData().getTenantInfo();
            if (TextUtils.isEmpty(tenantInfo.getExpiredTime())) {
                parseCallback(callback, SdkErrorEnum.ERROR_EXPIRED.getCode(), SdkErrorEnum.ERROR_EXPIRED.getDesc());
            } else {
                Long expiredTime = Long.valueOf(tenantInfo.getExpiredTime());
                // Stored before the comparison because parseCallback re-reads EXPIRED_TIME on the
                // main thread and fails any report once that time has passed.
                AISPUtils.getInstance().put("EXPIRED_TIME", expiredTime.longValue());
                if (expiredTime != 0 && System.currentTimeMillis() > expiredTime) {
                    // Reset to 0 before reporting, so parseCallback's own expiry check does not
                    // fire and the explicit ERROR_EXPIRED code below is what reaches onFailed.
                    AISPUtils.getInstance().put("EXPIRED_TIME", 0L);
                    // Removes everything under the account directory, so a renewed tenant has to
                    // download its models again.
                    AIFileUtils.deleteDir(new File(AISdkConfig.getAccountDir()));
                    parseCallback(callback, SdkErrorEnum.ERROR_EXPIRED.getCode(), SdkErrorEnum.ERROR_EXPIRED.getDesc());
                } else {
                    // Must precede preDownload and every later detection call, since those read
                    // the tenant interface list through AISdkConfig.getAiConfig.
                    AISdkConfig.setAiConfig(configResponse);
                    String pathname = AISdkConfig.getDownloadDir() + "config.json";
                    File file = new File(pathname);
                    // Deleted and rewritten so config.json always holds the latest accepted
                    // config; the offline start path and detectScene both read this file.
                    if (file.exists()) {
                        file.delete();
                    }
                    AIFileUtils.writeTxtToFile(new Gson().toJson(configResponse), pathname);
                    // The caller only reaches this method when the code is "200", so this posts
                    // success and sets isInit unless the stored expiry has passed by the time the
                    // posted task runs.
                    parseCallback(callback, configResponse.getCode(), configResponse.getMessage());
                    // Runs on the background thread right after the callback is posted, so
                    // onSuccess can run before, during or after the downloads start.
                    preDownload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogCollectManager.getInstance().warn(e);
            parseCallback(callback, SdkErrorEnum.ERROR_INIT.getCode(), SdkErrorEnum.ERROR_INIT.getDesc());
        }
    }

    /**
     * 回调
     *
     * @param callback
     * @param errorCode
     * @param errorMsg
     */
    protected void parseCallback(final EngineCallback callback, final String errorCode, final String errorMsg) {
        // The posted task checks the stored expiry first: a non-zero EXPIRED_TIME that has passed
        // is cleared and reported as ERROR_EXPIRED whatever errorCode says. Otherwise the exact
        // string "200" sets isInit and sends a serialized BResponse(1, "200", "success"). Both
        // code and message empty give ERROR_INIT with a logged warning; anything else is forwarded
        // unchanged to onFailed.
        EngineContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A missing preference reads as 0, which means no expiry and skips the check.
                Long expiredTime = AISPUtils.getInstance().getLong("EXPIRED_TIME", 0);
                if (expiredTime != 0 && System.currentTimeMillis() > expiredTime) {
                    AISPUtils.getInstance().put("EXPIRED_TIME", 0L);
                    callback.onFailed(SdkErrorEnum.ERROR_EXPIRED.getCode(), SdkErrorEnum.ERROR_EXPIRED.getDesc());
                } else {
                    if ("200".equals(errorCode)) {
                        isInit = true;
                        BResponse response = new BResponse(1, "200", "success");
                        callback.onSuccess(new Gson().toJson(response));
                    } else {
                        if (TextUtils.isEmpty(errorCode) && TextUtils.isEmpty(errorMsg)) {
                            LogCollectManager.getInstance().warn(new RuntimeException("SDK初始化失败 errorCode errorMsg is null").fillInStackTrace());
                            callback.onFailed(SdkErrorEnum.ERROR_INIT.getCode(), SdkErrorEnum.ERROR_INIT.getDesc());
                        } else {
                            callback.onFailed(errorCode, errorMsg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 预下载
     */
    protected void preDownload() {
        // Builds the download list from the tenant's interface entries. interfaceTypes records
        // each entry's type in the same order, so an index found in it also addresses the matching
        // entry of tenantInterfaceInfoList. Type 101 is folded into 100: when both are present the
        // 101 entry is dropped, when only 101 is present it is relabelled 100. Example: types
        // [100, 101, 6] remove index 1, leaving entries of types 100 and 6.
        try {
            ConfigResponse configResponse = AISdkConfig.getAiConfig();
            List<InterfaceInfoResponse> tenantInterfaceInfoList = configResponse.getData().getTenantInterfaceInfoList();
            List<InterfaceInfoResponse> modelList = new ArrayList<>();
            List<Integer> interfaceTypes = new ArrayList<>();
            for (int i = 0; i < tenantInterfaceInfoList.size(); i++) {
                int interfaceType = tenantInterfaceInfoList.get(i).getInterfaceType();
                interfaceTypes.add(interfaceType);
            }
            //101按100处理
            if (interfaceTypes.contains(100) && interfaceTypes.contains(101)) {
                // indexOf finds only the first 101, and the index stays valid because nothing has
                // been removed from either list before this call.
                tenantInterfaceInfoList.remove(interfaceTypes.indexOf(101));
            } else if (interfaceTypes.contains(101)) {
                // Relabelling keeps a single SKU entry of type 100, matching getDetectType, which
                // also treats 101 as 100.
                tenantInterfaceInfoList.get(interfaceTypes.indexOf(101)).setInterfaceType(100);
            }
            modelList.addAll(tenantInterfaceInfoList);
            ConfigResponse.DataDTO.SkuMap skuMapFile = configResponse.getData().getSkuMapFile();
            // interfaceTypes is not updated by the edits above, so a 101 that was removed or
            // relabelled still counts here.
            if (interfaceTypes.contains(100) || interfaceTypes.contains(101)
                    || interfaceTypes.contains(InterfaceTypeEnum.HEAP_AREA_DETECT.getInterfaceType())) {
                //sku识别 or 物料识别 or 堆头识别 均需要检测sku表
                if (skuMapFile != null && !TextUtils.isEmpty(skuMapFile.getUrl())) {
                    InterfaceInfoResponse infoResponse = new InterfaceInfoResponse();
                    infoResponse.setInterfaceType(InterfaceTypeEnum.SKU_MAP.getInterfaceType());
                    infoResponse.setMapFile(skuMapFile.getUrl());
                    // parseLong throws on a non-numeric size; the catch then logs it and nothing
                    // at all is handed to DownloadManager.
                    infoResponse.setFileSize(Long.parseLong(skuMapFile.getMapFileSize()));
                    // Inserted at index 0, so the SKU map file comes first in the list given to
                    // DownloadManager.
                    modelList.add(0, infoResponse);
                }

            }
            // setData must come before downAllMode, which starts downloading what was set.
            DownloadManager.getInstance().setData(modelList);
            DownloadManager.getInstance().downAllMode();
        } catch (Exception e) {
            // Failures are only logged; no callback is sent and no retry is scheduled.
            LogCollectManager.getInstance().warn(e);
            e.printStackTrace();
        }
    }

    /**
     * 0：默认,1:服务,2:边缘,3:失败
     */
    @Override
    public int getDetectType(InterfaceTypeEnum typeEnum) {
        // Returns -1 before init. Otherwise the first tenant entry whose type, with 101 read as
        // 100, matches typeEnum supplies the sendType. For edge-run types in the list below whose
        // model directory is empty, the downloaded zip must have an MD5 equal to the entry's
        // secret and unzip cleanly, or 3 is returned. Example: SKU entry of type 101, sendType 2,
        // empty model dir, matching MD5 gives an unzip and 2.
        if (!isInit) {
            return -1;
        }
        // Stays 0 when no entry matches, which callers report as the service not being open.
        int type = 0;
        List<InterfaceInfoResponse> tenantInterfaceInfoList = AISdkConfig.getAiConfig().getData().getTenantInterfaceInfoList();
        for (int i = 0; i < tenantInterfaceInfoList.size(); i++) {
            InterfaceInfoResponse interfaceInfoResponse = tenantInterfaceInfoList.get(i);
            int type1 = interfaceInfoResponse.getInterfaceType();
            // Mirrors preDownload's fold of 101 into 100, so a SKU entry still matches even if it
            // was never relabelled.
            type1 = type1 == 101 ? 100 : type1;
            if (type1 == typeEnum.getInterfaceType()) {
                type = interfaceInfoResponse.getSendType();
                if (type == 2) {
                    // Only these eight types get the model check and unpack; VIDEO_MERGE and
                    // LIGHT_DETECTION return their sendType without touching the model directory.
                    List<InterfaceTypeEnum> list = Arrays.asList(InterfaceTypeEnum.SKU, InterfaceTypeEnum.FAKE_PHOTO, InterfaceTypeEnum.STORE_PLACE,
                            InterfaceTypeEnum.DISPLAY_PLACE, InterfaceTypeEnum.BLUR_DETECT, InterfaceTypeEnum.OCCLUDED_DETECT, InterfaceTypeEnum.HEAP_AREA_DETECT, InterfaceTypeEnum.SKEW_DETECTION);
                    if (list.contains(typeEnum)) {
                        // A size of 0 means the model has not been unpacked yet; a non-empty
                        // directory is used as it is, without an MD5 check.
                        if (AIFileUtils.getSize(AISdkConfig.getModeDir() + typeEnum.getInterfaceCode()) == 0) {
                            String filePath = AISdkConfig.getDownloadDir() + typeEnum.getInterfaceCode() + ".zip";
                            String md5 = AIFileUtils.getFileMD5(new File(filePath));
                            // A null MD5, as well as a mismatch with the secret, leads to 3.
                            boolean equals = md5 != null && md5.equals(interfaceInfoResponse.getSecret());
                            if (equals) {
                                try {
                                    String unzip_path = AISdkConfig.getModeDir() + typeEnum.getInterfaceCode();
                                    AIFileUtils.unZipFile(filePath, unzip_path, false);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // An unzip failure is reported as 3, the same value callers
                                    // map to the model-directory-not-found error.
                                    type = 3;
                                }
                            } else {
                                type = 3;
                            }
                        }
                    }
                }
                // Stops at the first matching entry, so later duplicates of the same type are
                // ignored.
                break;
            }
        }
        return type;

    }

    /**
     * Sku识别
     *
     * @param params
     */
    @Override
    public String detectSku(Map<String, Object> params) {
        // Remote path sends the image under "imageUrl". Device path runs AIProgress with task 10
        // on the SKU model, reloads skuMap from sku.json and merges all scenes through
        // mergeMultiSceneSkuData. Type 3 reports the model-directory error; 0 and any other value
        // report the service as not open. Exceptions are turned into a JSON string by
        // ExceptionAnalysis.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            int type = getDetectType(InterfaceTypeEnum.SKU);
            if (type == 1) {
                // Edits the caller's map in place: after this call it holds "imageUrl" and no
                // "url".
                params.put("imageUrl", params.get("url"));
                params.remove("url");
                msg = HttpManager.getInstance().shelfSyncDetect(params);
            } else if (type == 2) {
                String modeDir = AISdkConfig.getModeDir() + InterfaceTypeEnum.SKU.getInterfaceCode();
                // params must contain "url"; a missing key makes toString throw, which the catch
                // reports through ExceptionAnalysis.
                AIDetectionResult result = BaseManager.getInstance().AIProgress(10, modeDir, params.get("url").toString());
                String wuliaoJson = AISdkConfig.getDownloadDir() + "sku.json";
                // skuMap is reloaded before merging so classification uses the current sku.json;
                // without the file the entries from the last load stay.
                if (new File(wuliaoJson).exists()) {
                    skuMap.clear();
                    String content = AIFileUtils.readTxt(wuliaoJson);
                    JSONArray jsonArray = new JSONArray(content);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String skuName = jsonObject.optString("skuName");
                        // Keys are trimmed so that they match grouped names cut from detection
                        // labels.
                        skuMap.put(skuName.trim(), jsonObject);
                    }
                }
                String status = result.getStatus();
                String desc = result.getMsg();
                // The engine reports success as the string "0"; any other status and its message
                // become an error response.
                if ("0".equals(status)) {
                    msg = mergeMultiSceneSkuData(result, params);
                } else {
                    msg = parseErrorData(status, desc);
                }
            } else {
                // The default error is replaced for type 3 so the caller can tell a bad model from
                // a disabled service.
                SdkErrorEnum errorEnum = SdkErrorEnum.ERROR_SERVICE_NOT_OPEN;
                msg = parseErrorData(errorEnum.getCode(), errorEnum.getDesc());
                if (type == 3) {
                    SdkErrorEnum dirNotFound = SdkErrorEnum.EDGE_ENGINE_MODEL_DIR_NOTFOUND_ERR;
                    msg = parseErrorData(dirNotFound.getCode(), dirNotFound.getDesc());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // ExceptionAnalysis.handleException builds the error string, so its format is decided
            // there.
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * Sku批量识别
     *
     * @param params
     */
    @Override
    public String multiDetectSku(Map<String, Object> params) {
        // Unlike detectSku, the remote path keeps "url" unchanged and the device path neither
        // reloads skuMap nor merges scenes: it returns one SkuData per scene through
        // parseMultiSceneSkuData. There is no type 3 branch, so a failed model check is reported
        // as service not open, and any exception becomes ERROR_PARSE.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            int type = getDetectType(InterfaceTypeEnum.SKU);
            if (type == 1) {
                msg = HttpManager.getInstance().multiPlaceDetect(params);
            } else if (type == 2) {
                String modeDir = AISdkConfig.getModeDir() + InterfaceTypeEnum.SKU.getInterfaceCode();
                AIDetectionResult result = BaseManager.getInstance().AIProgress(10, modeDir, params.get("url").toString());
                String status = result.getStatus();
                String desc = result.getMsg();
                if ("0".equals(status)) {
                    // Classification here depends on whatever skuMap held from the last detectSku
                    // or XwDetect call.
                    msg = parseMultiSceneSkuData(result, params.get("url").toString());
                } else {
                    msg = parseErrorData(status, desc);
                }
            } else {
                SdkErrorEnum errorEnum = SdkErrorEnum.ERROR_SERVICE_NOT_OPEN;
                msg = parseErrorData(errorEnum.getCode(), errorEnum.getDesc());
            }
        } catch (Exception e) {
            msg = parseErrorData(SdkErrorEnum.ERROR_PARSE.getCode(), SdkErrorEnum.ERROR_PARSE.getDesc());
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 识别店头
     *
     * @param params
     */
    @Override
    public String detectStoreHead(Map<String, Object> params) {
        // Device path runs AIProgress with task 11 on the store-place model; on success the data
        // is a one-element list holding the first fixed label when taskLevel is 1 and the second
        // for every other level.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            int type = getDetectType(InterfaceTypeEnum.STORE_PLACE);
            if (type == 1) {
                msg = HttpManager.getInstance().placeDetect(params);
            } else if (type == 2) {
                String modeDir = AISdkConfig.getModeDir() + InterfaceTypeEnum.STORE_PLACE.getInterfaceCode();
                AIDetectionResult result = BaseManager.getInstance().AIProgress(11, modeDir, params.get("url").toString());
                String status = result.getStatus();
                if ("0".equals(status)) {
                    BResponse bResponse = new BResponse<>();
                    bResponse.setStatus(1);
                    bResponse.setCode("200");
                    bResponse.setMessage("success");
                    StoreData storeData = new StoreData();
                    ArrayList<String> resultList = new ArrayList<>();
                    int taskLevel = result.getTaskLevel();
                    if (1 == taskLevel) {
                        resultList.add("店面照");
                    } else {
                        resultList.add("非店面照");
                    }
                    storeData.setResultList(resultList);
                    bResponse.setData(storeData);
                    msg = new Gson().toJson(bResponse);
                } else {
                    // The engine's own status string becomes the error code, so it has to be
                    // numeric for parseErrorData.
                    msg = parseErrorData(result.getStatus(), result.getMsg());
                }
            } else {
                SdkErrorEnum errorEnum = SdkErrorEnum.ERROR_SERVICE_NOT_OPEN;
                msg = parseErrorData(errorEnum.getCode(), errorEnum.getDesc());
                if (type == 3) {
                    SdkErrorEnum dirNotFound = SdkErrorEnum.EDGE_ENGINE_MODEL_DIR_NOTFOUND_ERR;
                    msg = parseErrorData(dirNotFound.getCode(), dirNotFound.getDesc());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * 识别陈列场景
     *
     * @param params
     */
    @Override
    public String detectScene(Map<String, Object> params) {
        // Device path runs task 10 on the display-place model and maps each detected placeSegName
        // to a display name. The name table comes from config.json's placeInfoList when that file
        // exists, otherwise from scene.json; a code found in neither keeps its raw name. Each
        // scene's area is reported as a fraction of the image area.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            int type = getDetectType(InterfaceTypeEnum.DISPLAY_PLACE);
            if (type == 1) {
                msg = HttpManager.getInstance().displayPlaceDetect(params);
            } else if (type == 2) {
                String modeDir = AISdkConfig.getModeDir() + InterfaceTypeEnum.DISPLAY_PLACE.getInterfaceCode();
                AIDetectionResult result = BaseManager.getInstance().AIProgress(10, modeDir, params.get("url").toString());
                String status = result.getStatus();
                String desc = result.getMsg();
                AIImageInfo imageInfo = result.getImageInfo();
                HashMap<String, String> scene = new HashMap<>();
                String configJsonPath = AISdkConfig.getDownloadDir() + "config.json";
                // scene.json is consulted only when config.json is absent, not as a fallback for
                // codes that config.json does not list.
                if (new File(configJsonPath).exists()) {
                    String content = AIFileUtils.readTxt(configJsonPath);
                    ConfigResponse configResponse = new Gson().fromJson(content, ConfigResponse.class);
                    // Reparsing config.json here means an empty or malformed file throws, and the
                    // catch reports it through ExceptionAnalysis.
                    List<ConfigResponse.DataDTO.PlaceInfoListDTO> placeInfoList = configResponse.getData().getPlaceInfoList();
                    for (int i = 0; i < placeInfoList.size(); i++) {
                        scene.put(placeInfoList.get(i).getCode(), placeInfoList.get(i).getPlaceName());
                    }
                } else {
                    String sceneJson = AISdkConfig.getDownloadDir() + "scene.json";
                    if (new File(sceneJson).exists()) {
                        String content = AIFileUtils.readTxt(sceneJson);
                        JSONArray jsonArray = new JSONArray(content);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            String code = jsonObject.optString("code");
                            String placeName = jsonObject.optString("placeName");
                            scene.put(code, placeName);
                        }
                    }
                }
                if ("0".equals(status)) {
                    List<AIDetectData> detectInfo = result.getDetectInfo();
                    ArrayList<SceneInfos> sceneInfos = new ArrayList<>();
                    for (int i = 0; i < detectInfo.size(); i++) {
                        AIDetectData detectData = detectInfo.get(i);
                        int area = detectData.getArea();
                        detectData.getPlaceType();
                        String placeSegName = detectData.getPlaceSegName();
                        List<List<Float>> location = detectData.getLocation();
                        SceneInfos info = new SceneInfos();
                        String n = placeSegName;
                        if (scene.containsKey(placeSegName)) {
                            n = scene.get(placeSegName);
                        }
                        info.setSceneName(n);
                        // Area is divided by width times height; e.g. area 50000 in a 1000×500
                        // image gives 0.1.
                        info.setArea(((float) area) / (imageInfo.getWidth() * imageInfo.getHeight()));
                        info.setLocation(location);
                        sceneInfos.add(info);
                    }
                    SceneInfo sceneInfo = new SceneInfo();
                    // Width, height and distance are carried as strings in the response, while
                    // isVision is copied unchanged from the engine.
                    SceneInfo.ImageInfoDTO imageInfo1 = new SceneInfo.ImageInfoDTO(String.valueOf(imageInfo.getWidth()),String.valueOf(imageInfo.getHeight()));
                    imageInfo1.setDistance(String.valueOf(imageInfo.getDistance()));
                    imageInfo1.setIsVision(imageInfo.getIsVision());
                    sceneInfo.setImageInfo(imageInfo1);
                    sceneInfo.setSceneInfos(sceneInfos);
                    SceneResponse sceneResponse = new SceneResponse();
                    sceneResponse.setStatus(1);
                    sceneResponse.setCode("200");
                    sceneResponse.setMessage("success");
                    sceneResponse.setData(sceneInfo);
                    msg = new Gson().toJson(sceneResponse);
                } else {
                    msg = parseErrorData(status, desc);
                }
            } else {
                SdkErrorEnum errorEnum = SdkErrorEnum.ERROR_SERVICE_NOT_OPEN;
                msg = parseErrorData(errorEnum.getCode(), errorEnum.getDesc());
                if (type == 3) {
                    SdkErrorEnum dirNotFound = SdkErrorEnum.EDGE_ENGINE_MODEL_DIR_NOTFOUND_ERR;
                    msg = parseErrorData(dirNotFound.getCode(), dirNotFound.getDesc());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * 识别堆头面积
     *
     * @param params
     */
    @Override
    public String detectHeapArea(Map<String, Object> params) {
        // Device path passes the front and side images, in that order, to AIMultiInputProgress
        // with task 13 on the heap-area model. The result must contain at least two heap entries:
        // index 0 is read as front and index 1 as side, and fewer entries throw. There is no type
        // 3 branch, so a failed model check reads as service not open.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            int type = getDetectType(InterfaceTypeEnum.HEAP_AREA_DETECT);
            if (type == 1) {
                msg = HttpManager.getInstance().heapAreaDetect(params);
            } else if (type == 2) {
                String modeDir = AISdkConfig.getModeDir() + InterfaceTypeEnum.HEAP_AREA_DETECT.getInterfaceCode();
                String wuliaoJson = AISdkConfig.getDownloadDir() + "sku.json";
                String configPath = modeDir + "/config_info.json";
                // config_info.json is copied only when it does not exist yet, so a later sku.json
                // does not replace a copy that is already there.
                if (new File(wuliaoJson).exists() && !new File(configPath).exists()) {
                    AIFileUtils.copy(wuliaoJson, configPath);
                }
                // Both "frontImageUrl" and "sideImageUrl" are required; a missing key throws and
                // the catch reports it.
                String[] s = {params.get("frontImageUrl").toString(), params.get("sideImageUrl").toString()};
                AIDetectionResult progress = BaseManager.getInstance().AIMultiInputProgress(13, modeDir, Arrays.asList(s));
                if ("0".equals(progress.getStatus())) {
                    HeapAreaResponse heapAreaResponse = new HeapAreaResponse();
                    heapAreaResponse.setStatus(1);
                    heapAreaResponse.setCode("200");
                    heapAreaResponse.setMessage("success");
                    AIHeapAreaInfo heapAreaInfo = progress.getHeapAreaInfo();
                    float heapArea = heapAreaInfo.getHeapArea();
                    List<AIHeapAreaInfo.HeapAreaInfo> heapAreaInfos = heapAreaInfo.getHeapAreaInfos();
                    AIHeapAreaInfo.HeapAreaInfo frontHeapArea = heapAreaInfos.get(0);
                    //长度除以100
                    float frontLength = (float) frontHeapArea.getLength()/100;
                    AIHeapAreaInfo.HeapAreaInfo sideHeapArea = heapAreaInfos.get(1);
                    float sideLength = (float) sideHeapArea.getLength()/100;
                    HeapAreaResponse.DataDTO dataDTO = new HeapAreaResponse.DataDTO();
                    //堆头标记固定为true
                    HeapAreaResponse.DataDTO.IsHeapDTO heapDTO= new HeapAreaResponse.DataDTO.IsHeapDTO();
                    heapDTO.setFront(true);
                    heapDTO.setSide(true);
                    dataDTO.setArea(heapArea);
                    dataDTO.setFrontLength(frontLength);
                    dataDTO.setSideLength(sideLength);
                    dataDTO.setIsHeap(heapDTO);
                    heapAreaResponse.setData(dataDTO);
                    msg = new Gson().toJson(heapAreaResponse);
                } else {
                    msg = parseErrorData(progress.getStatus(), progress.getMsg());
                }
            } else {
                SdkErrorEnum errorEnum = SdkErrorEnum.ERROR_SERVICE_NOT_OPEN;
                msg = parseErrorData(errorEnum.getCode(), errorEnum.getDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * 识别作假
     *
     * @param params
     */
    @Override
    public String detectFake(Map<String, Object> params) {
        // Device path runs task 3 on the fake-photo model; the data is true only when taskLevel is
        // 1 and false for every other level.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            int type = getDetectType(InterfaceTypeEnum.FAKE_PHOTO);
            if (type == 1) {
                msg = HttpManager.getInstance().fakePhoto(params);
            } else if (type == 2) {
                String modeDir = AISdkConfig.getModeDir() + InterfaceTypeEnum.FAKE_PHOTO.getInterfaceCode();
                AIDetectionResult result = BaseManager.getInstance().AIProgress(3, modeDir, params.get("url").toString());
                String status = result.getStatus();
                if ("0".equals(status)) {
                    BResponse bResponse = new BResponse<>();
                    bResponse.setStatus(1);
                    bResponse.setCode("200");
                    bResponse.setMessage("success");
                    bResponse.setData(1 == result.getTaskLevel() ? true : false);
                    msg = new Gson().toJson(bResponse);
                } else {
                    msg = parseErrorData(result.getStatus(), result.getMsg());
                }
            } else {
                SdkErrorEnum errorEnum = SdkErrorEnum.ERROR_SERVICE_NOT_OPEN;
                msg = parseErrorData(errorEnum.getCode(), errorEnum.getDesc());
                if (type == 3) {
                    SdkErrorEnum dirNotFound = SdkErrorEnum.EDGE_ENGINE_MODEL_DIR_NOTFOUND_ERR;
                    msg = parseErrorData(dirNotFound.getCode(), dirNotFound.getDesc());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * 识别遮挡
     *
     * @param params
     */
    @Override
    public String detectOccluded(Map<String, Object> params) {
        // Device path runs task 4 on the occlusion model and returns taskLevel unchanged as data.
        // With no type 3 branch, a failed model check reads as service not open.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            int type = getDetectType(InterfaceTypeEnum.OCCLUDED_DETECT);
            if (type == 1) {
                msg = HttpManager.getInstance().occludedDetect(params);
            } else if (type == 2) {
                String modeDir = AISdkConfig.getModeDir() + InterfaceTypeEnum.OCCLUDED_DETECT.getInterfaceCode();
                AIDetectionResult result = BaseManager.getInstance().AIProgress(4, modeDir, params.get("url").toString());
                String status = result.getStatus();
                if ("0".equals(status)) {
                    BResponse bResponse = new BResponse<>();
                    bResponse.setStatus(1);
                    bResponse.setCode("200");
                    bResponse.setMessage("success");
                    bResponse.setData(result.getTaskLevel());
                    msg = new Gson().toJson(bResponse);
                } else {
                    msg = parseErrorData(result.getStatus(), result.getMsg());
                }
            } else {
                SdkErrorEnum errorEnum = SdkErrorEnum.ERROR_SERVICE_NOT_OPEN;
                msg = parseErrorData(errorEnum.getCode(), errorEnum.getDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * 识别模糊
     *
     * @param params
     */
    @Override
    public String detectBlur(Map<String, Object> params) {
        // Device path runs task 6 on the blur model. The ambiguity score is returned as a string
        // and labelled blurred only when strictly above BLUR_THRESHOLD, which initSdk copies from
        // AIConfig.getBlur. With threshold 0.5, a score of 0.5 gets the clear label and 0.51 the
        // blurred one.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            int type = getDetectType(InterfaceTypeEnum.BLUR_DETECT);
            if (type == 1) {
                msg = HttpManager.getInstance().blurDetect(params);
            } else if (type == 2) {
                String modeDir = AISdkConfig.getModeDir() + InterfaceTypeEnum.BLUR_DETECT.getInterfaceCode();
                AIDetectionResult result = BaseManager.getInstance().AIProgress(6, modeDir, params.get("url").toString());
                String status = result.getStatus();
                if ("0".equals(status)) {
                    BlurResponse blurResponse = new BlurResponse();
                    blurResponse.setStatus(1);
                    blurResponse.setCode("200");
                    blurResponse.setMessage("success");
                    BlurData data = new BlurData();
                    float fuzzy = result.getAmbiguity();
                    data.setBlur(String.valueOf(fuzzy));
                    data.setStatu("image blur caluate success!");
                    if (fuzzy > AISdkConfig.BLUR_THRESHOLD) {
                        data.setDesc("模糊");
                    } else {
                        data.setDesc("清晰");
                    }
                    blurResponse.setData(data);
                    msg = new Gson().toJson(blurResponse);
                } else {
                    msg = parseErrorData(result.getStatus(), result.getMsg());
                }
            } else {
                SdkErrorEnum errorEnum = SdkErrorEnum.ERROR_SERVICE_NOT_OPEN;
                msg = parseErrorData(errorEnum.getCode(), errorEnum.getDesc());
                if (type == 3) {
                    SdkErrorEnum dirNotFound = SdkErrorEnum.EDGE_ENGINE_MODEL_DIR_NOTFOUND_ERR;
                    msg = parseErrorData(dirNotFound.getCode(), dirNotFound.getDesc());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * 识别货架倾斜
     *
     * @param params
     */
    @Override
    public String detectShelfTilt(Map<String, Object> params) {
        // Runs only on the device with task 5; any other detect type, including remote (1), is
        // reported as service not open.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            int type = getDetectType(InterfaceTypeEnum.SKEW_DETECTION);
            if (type == 2) {
                String modeDir = AISdkConfig.getModeDir() + InterfaceTypeEnum.SKEW_DETECTION.getInterfaceCode();
                AIDetectionResult result = BaseManager.getInstance().AIProgress(5, modeDir, params.get("url").toString());
                String status = result.getStatus();
                if ("0".equals(status)) {
                    SkewResponse bResponse = new SkewResponse();
                    bResponse.setStatus(1);
                    bResponse.setCode("200");
                    bResponse.setMessage("success");
                    bResponse.setData(result.getTaskLevel());
                    msg = new Gson().toJson(bResponse);
                } else {
                    msg = parseErrorData(result.getStatus(), result.getMsg());
                }
            } else {
                SdkErrorEnum errorEnum = SdkErrorEnum.ERROR_SERVICE_NOT_OPEN;
                msg = parseErrorData(errorEnum.getCode(), errorEnum.getDesc());
            }

        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * 识别光线
     *
     * @param params
     */
    @Override
    public String detectLight(Map<String, Object> params) {
        // Device-only, task 9, and the taskLevel is wrapped in a SkewResponse just as in
        // shelf-tilt detection. Because LIGHT_DETECTION is not in getDetectType's check list, its
        // model directory is neither verified nor unpacked there.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            int type = getDetectType(InterfaceTypeEnum.LIGHT_DETECTION);
            if (type == 2) {
                String modeDir = AISdkConfig.getModeDir() + InterfaceTypeEnum.LIGHT_DETECTION.getInterfaceCode();
                AIDetectionResult result = BaseManager.getInstance().AIProgress(9, modeDir, params.get("url").toString());
                String status = result.getStatus();
                if ("0".equals(status)) {
                    SkewResponse bResponse = new SkewResponse();
                    bResponse.setStatus(1);
                    bResponse.setCode("200");
                    bResponse.setMessage("success");
                    bResponse.setData(result.getTaskLevel());
                    msg = new Gson().toJson(bResponse);
                } else {
                    msg = parseErrorData(result.getStatus(), result.getMsg());
                }
            } else {
                SdkErrorEnum errorEnum = SdkErrorEnum.ERROR_SERVICE_NOT_OPEN;
                msg = parseErrorData(errorEnum.getCode(), errorEnum.getDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * 查询SKU识别后结果的接口
     *
     * @param params
     */
    @Override
    public String findSKUResult(Map<String, Object> params) {
        // Remote-only lookup: no detect-type check is made, only isInit.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            msg = HttpManager.getInstance().findSkuResult(params);
        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * 图像比较,陈列方案合规
     *
     * @param params
     */
    @Override
    public String imageCompare(Map<String, Object> params) {
        // Remote-only, with no detect-type check; any exception becomes ERROR_PARSE instead of
        // going through ExceptionAnalysis, as in the other remote-only calls below.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            msg = HttpManager.getInstance().imageCompare(params);
        } catch (Exception e) {
            e.printStackTrace();
            msg = parseErrorData(SdkErrorEnum.ERROR_PARSE.getCode(), SdkErrorEnum.ERROR_PARSE.getDesc());
        }
        return msg;
    }

    /**
     * 炸柜识别图像合成
     *
     * @param params
     */
    @Override
    public String mergeImage(Map<String, Object> params) {
        // Remote-only submission; the merged image is fetched later with getImageMergeResult.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            msg = HttpManager.getInstance().mergeImage(params);
        } catch (Exception e) {
            e.printStackTrace();
            msg = parseErrorData(SdkErrorEnum.ERROR_PARSE.getCode(), SdkErrorEnum.ERROR_PARSE.getDesc());
        }
        return msg;
    }

    /**
     * 获取合并图像合成后合并后的图像,需要在提交合并图像请求后进行调用
     *
     * @param params
     */
    @Override
    public String getImageMergeResult(Map<String, Object> params) {
        // Expects the merge request to have been submitted first through mergeImage.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            msg = HttpManager.getInstance().getImageMergeResult(params);
        } catch (Exception e) {
            e.printStackTrace();
            msg = parseErrorData(SdkErrorEnum.ERROR_PARSE.getCode(), SdkErrorEnum.ERROR_PARSE.getDesc());
        }
        return msg;
    }

    /**
     * 炸柜视频识别
     *
     * @param params
     */
    @Override
    public String videoDetect(Map<String, Object> params) {
        // Remote-only submission; the result is fetched later with getVideoDetectResult.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            msg = HttpManager.getInstance().videoDetect(params);
        } catch (Exception e) {
            e.printStackTrace();
            msg = parseErrorData(SdkErrorEnum.ERROR_PARSE.getCode(), SdkErrorEnum.ERROR_PARSE.getDesc());
        }
        return msg;
    }

    /**
     * 获取炸柜视频识别的结果，需要在提交炸柜视频识别请求后进行调用
     *
     * @param params
     */
    @Override
    public String getVideoDetectResult(Map<String, Object> params) {
        // Expects the video request to have been submitted first through videoDetect.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            msg = HttpManager.getInstance().getVideoDetectResult(params);
        } catch (Exception e) {
            e.printStackTrace();
            msg = parseErrorData(SdkErrorEnum.ERROR_PARSE.getCode(), SdkErrorEnum.ERROR_PARSE.getDesc());
        }
        return msg;
    }

    /**
     * 视频断点拼接
     *
     * @param params
     */
    @Override
    public String videoMerge(Map<String, Object> params) {
        // Device-only. Rejects the file, in this order, when getSize exceeds 200 × 1024, when the
        // MIME type lacks "mp4", or when the duration exceeds 60 seconds; each case returns
        // ERROR_VIDEO_MOSAIC with its own message. Accepted videos are stitched into a timestamped
        // JPEG under the media directory, whose path becomes the data. Any type other than 2
        // returns ERROR_PARSE, not service not open.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        MediaMetadataRetriever retriever = null;
        try {
            int type = getDetectType(InterfaceTypeEnum.VIDEO_MERGE);
            if (type == 2) {
                String url = params.get("url").toString();
                retriever = new MediaMetadataRetriever();
                // setDataSource reads the file given as "url"; an unreadable path throws and is
                // reported through ExceptionAnalysis.
                retriever.setDataSource(url);
                // Android reports METADATA_KEY_DURATION in milliseconds, which is why the limit
                // below is 60 * 1000.
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // parseInt throws on a missing value, so a file without video tracks ends in the
                // catch.
                int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                String format = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                int i = Integer.parseInt(duration);
                float size = AIFileUtils.getSize(url);
                // The limit is 204800 in whatever unit getSize returns.
                if (size > 200 * 1024) {
                    msg = parseErrorData(SdkErrorEnum.ERROR_VIDEO_MOSAIC.getCode(), "文件过大");
                    return msg;
                }
                // A null MIME type throws here and is reported through ExceptionAnalysis;
                // "video/mp4" passes.
                if (!format.contains("mp4")) {
                    msg = parseErrorData(SdkErrorEnum.ERROR_VIDEO_MOSAIC.getCode(), "仅支持mp4格式");
                    return msg;
                }
                // Exactly 60000 ms is still accepted; 60001 is rejected.
                if (i > 60 * 1000) {
                    msg = parseErrorData(SdkErrorEnum.ERROR_VIDEO_MOSAIC.getCode(), "视频时间过长");
                    return msg;
                }
                Stitch stitch = Stitch.getInstance();
                // Stitch is a shared instance, re-initialized on every call before use.
                stitch.init(false);
                String imgPath = AISdkConfig.getMediaDir() + "Video_mos_" + DateUtil.getYMDHMS() + ".jpg";
                // The rotation from the metadata is passed so the stitcher can orient the frames.
                VideoResult videoResult = stitch.getVideoStitch(url, imgPath, rotation);
                String status = videoResult.getStatus();
                if ("0".equals(status)) {
                    BResponse bResponse = new BResponse();
                    bResponse.setStatus(1);
                    bResponse.setCode("200");
                    bResponse.setMessage("success");
                    bResponse.setData(videoResult.getImgPath());
                    msg = new Gson().toJson(bResponse);
                } else {
                    msg = parseErrorData(videoResult.getStatus(), videoResult.getMsg());
                }
            } else {
                msg = parseErrorData(SdkErrorEnum.ERROR_PARSE.getCode(), SdkErrorEnum.ERROR_PARSE.getDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        } finally {
            // finally also runs after the early returns above, so the retriever is released on
            // every path after it is created.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return msg;
    }

    /**
     * 视频帧回调识别
     *
     * @param index
     * @param last
     */
    @Override
    public VideoStitchResult processMosaic(long index, boolean last) {
        // No isInit check: frame-by-frame mosaicking goes straight to BaseManager.
        VideoStitchResult videoStitchResult = BaseManager.getInstance().singleMosaic(index, last);
        return videoStitchResult;
    }

    /**
     * 获取mos视频拼接后的图
     */
    @Override
    public int getMosaicPic(String imgPath, int cameraId, boolean last) {
        // No isInit check; the int result from BaseManager is returned unchanged.
        int videoMosaic = BaseManager.getInstance().getMosaicPic(imgPath, cameraId, last);
        return videoMosaic;
    }

    /**
     * 释放视频拼接构造函数
     *
     */
    @Override
    public void releaseMosaic() {
        // Ends the mosaic session handled by processMosaic and getMosaicPic.
        BaseManager.getInstance().releaseMosaic();
    }

    /**
     * 专属识别
     *
     * @param params
     */
    @Override
    public String XwDetect(Map<String, Object> params) {
        // Runs a caller-chosen task with no detect-type check: "configType" must parse as an int
        // task code, "configPath" is both the model directory and the folder holding wuliao.json,
        // and "imagePath" is the image. skuMap is reloaded from that wuliao.json when present, and
        // a "0" status is merged like detectSku's device path.
        if (!isInit) {
            return parseErrorData(SdkErrorEnum.ERROR_UNINITIALIZED.getCode(), SdkErrorEnum.ERROR_UNINITIALIZED.getDesc());
        }
        String msg = "";
        try {
            String wuliaoJson = params.get("configPath").toString() + "/wuliao.json";
            if (new File(wuliaoJson).exists()) {
                skuMap.clear();
                String content = AIFileUtils.readTxt(wuliaoJson);
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String skuName = jsonObject.optString("skuName");
                    skuMap.put(skuName.trim(), jsonObject);
                }
            }
            // Integer.valueOf throws on a non-numeric configType; the outer catch reports it
            // through ExceptionAnalysis.
            AIDetectionResult result = BaseManager.getInstance().AIProgress(Integer.valueOf(params.get("configType").toString()), params.get("configPath").toString(), params.get("imagePath").toString());
            String status = result.getStatus();
            String desc = result.getMsg();
            if ("0".equals(status)) {
                try {
                    Map<String, Object> map = new HashMap<>();
                    // Only "url" is passed on, so mergeMultiSceneSkuData finds no options and
                    // leaves plumpness unset.
                    map.put("url", params.get("imagePath").toString());
                    msg = mergeMultiSceneSkuData(result, map);
                } catch (Exception e) {
                    // Failures while merging become ERROR_PARSE; failures before that reach the
                    // outer catch instead.
                    msg = parseErrorData(SdkErrorEnum.ERROR_PARSE.getCode(), SdkErrorEnum.ERROR_PARSE.getDesc());
                    e.printStackTrace();
                }
            } else {
                msg = parseErrorData(status, desc);
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = ExceptionAnalysis.handleException(e);
        }
        return msg;
    }

    /**
     * 错误信息
     *
     * @param errorCode
     * @param desc
     * @return
     */
    public String parseErrorData(String errorCode, String desc) {
        // Serializes a status-0 BResponse whose data repeats the code as an int. The code must be
        // numeric: parseInt throws NumberFormatException out of this method for anything else,
        // e.g. a non-numeric engine status.
        BResponse bResponse = new BResponse<>(0, errorCode, desc);
        bResponse.setData(new ErrorData(Integer.parseInt(errorCode), desc));
        String content = new Gson().toJson(bResponse);
        // Expected states (init failure, not initialized, service not open) are not sent to the
        // log collector; every other error is.
        if (!SdkErrorEnum.ERROR_INIT.getCode().equals(errorCode)
                && !SdkErrorEnum.ERROR_UNINITIALIZED.getCode().equals(errorCode)
                && !SdkErrorEnum.ERROR_SERVICE_NOT_OPEN.getCode().equals(errorCode)) {
            LogCollectManager.getInstance().warn(new RuntimeException(desc).fillInStackTrace());
        }
        return content;
    }

    /**
     * 解析多场景sku识别
     */
    public String parseMultiSceneSkuData(AIDetectionResult result, String url) throws Exception {
        // Builds one SkuData per detected scene, each with its own grouping, layer counts and
        // own/competitor/other split. Every box's skuName must contain '-'; a grouped name missing
        // from skuMap is left unclassified.
        AIImageInfo imageInfo = result.getImageInfo();
        List<AIDetectData> detectInfo = result.getDetectInfo();
        BResponse bResponse = new BResponse<>();
        bResponse.setStatus(1);
        bResponse.setCode("200");
        bResponse.setMessage("success");
        List<SkuData> list = new ArrayList<>();
        for (int i = 0; i < detectInfo.size(); i++) {
            SkuData skuData = new SkuData();
            AIDetectData detectData = detectInfo.get(i);
            // A layer count of -1 is reported as 0.
            int layerNum = Integer.parseInt(detectData.getLayerNum());
            if (-1 == layerNum) {
                layerNum = 0;
            }
            List<AIDetectData.BoxInfo> detectDataSkuList = detectData.getSkuList();
            skuData.setTaskId("");
            skuData.setLayerNum(layerNum);
            SkuData.ImageInfoDTO imageInfo1 = new SkuData.ImageInfoDTO(String.valueOf(imageInfo.getWidth()),String.valueOf(imageInfo.getHeight()));
            imageInfo1.setDistance(String.valueOf(imageInfo.getDistance()));
            imageInfo1.setIsVision(imageInfo.getIsVision());
            skuData.setImageInfo(imageInfo1);
            HashMap<String, List<AIDetectData.BoxInfo>> productGroupList = new HashMap<>();
            for (int j = 0; j < detectDataSkuList.size(); j++) {
                AIDetectData.BoxInfo boxInfo = detectDataSkuList.get(j);
                // The group key is the label up to its last '-', e.g. "ColaA-330-3" becomes
                // "ColaA-330"; boxes sharing a key merge into one SKU entry.
                String skuVersion = boxInfo.getSkuName().substring(0, boxInfo.getSkuName().lastIndexOf("-"));
                if (productGroupList.containsKey(skuVersion)) {
                    List<AIDetectData.BoxInfo> boxInfoList = productGroupList.get(skuVersion);
                    boxInfoList.add(boxInfo);
                } else {
                    List<AIDetectData.BoxInfo> boxInfoList = new ArrayList<>();
                    boxInfoList.add(boxInfo);
                    productGroupList.put(skuVersion, boxInfoList);
                }
            }
            Iterator<String> skuGroupIterator = productGroupList.keySet().iterator();
            List<SkuData.SkuInfo> skuInfos = new ArrayList<>();
            List<SkuData.LayerOutDTO> layerOutDTOS = new ArrayList<>();
            while (skuGroupIterator.hasNext()) {
                SkuData.SkuInfo skuInfo = new SkuData.SkuInfo();
                //获取的是相同名称的SKU列表
                String skuItemName = skuGroupIterator.next();
                List<AIDetectData.BoxInfo> boxInfoList = productGroupList.get(skuItemName);
                // Counts boxes per layer string within one group; e.g. boxes on layers "1", "1",
                // "3" give {1: 2, 3: 1}.
                HashMap<String, Integer> layerGroupMap = new HashMap<>();
                List<SkuData.SkuInfo.LocationsDTO> locationsDTOS = new ArrayList<>();
                for (int j = 0; j < boxInfoList.size(); j++) {
                    AIDetectData.BoxInfo boxInfo = boxInfoList.get(j);
                    String layer = boxInfo.getLayer();
                    if (layerGroupMap.containsKey(layer)) {
                        int nums = layerGroupMap.get(layer) + 1;
                        layerGroupMap.put(layer, nums);
                    } else {
                        layerGroupMap.put(layer, 1);
                    }
                    SkuData.SkuInfo.LocationsDTO locationsDTO = new SkuData.SkuInfo.LocationsDTO();
                    locationsDTO.setXmin(String.valueOf(boxInfo.getLocation().getXmin()));
                    locationsDTO.setYmin(String.valueOf(boxInfo.getLocation().getYmin()));
                    locationsDTO.setXmax(String.valueOf(boxInfo.getLocation().getXmax()));
                    locationsDTO.setYmax(String.valueOf(boxInfo.getLocation().getYmax()));
                    // Integer.valueOf requires numeric layer strings; otherwise it throws out of
                    // this method.
                    locationsDTO.setLayer(Integer.valueOf(boxInfo.getLayer()));
                    // Every location gets a fixed score of 100; no confidence from the engine is
                    // carried over.
                    locationsDTO.setScore(100);
                    locationsDTOS.add(locationsDTO);
                }
                Iterator<String> layerGroupIterator = layerGroupMap.keySet().iterator();
                List<SkuData.SkuInfo.LayerCountDetailDTO> layerCountDetailList = new ArrayList<>();
                // Joins layer keys with commas and removes the last comma, e.g. "1,3". Order
                // follows HashMap iteration, so it is not guaranteed to be ascending.
                StringBuffer layerStatistics = new StringBuffer();
                while (layerGroupIterator.hasNext()) {
                    String layerItem = layerGroupIterator.next();
                    Integer layerNums = layerGroupMap.get(layerItem);
                    layerStatistics.append(layerItem);
                    layerStatistics.append(",");
                    SkuData.SkuInfo.LayerCountDetailDTO layerCountDetailDTO = new SkuData.SkuInfo.LayerCountDetailDTO();
                    layerCountDetailDTO.setLayer(Integer.valueOf(layerItem));
                    layerCountDetailDTO.setCount(layerNums);
                    layerCountDetailList.add(layerCountDetailDTO);
                }
                if (layerStatistics.length() > 0) {
                    layerStatistics.deleteCharAt(layerStatistics.length() - 1);
                }
                if (boxInfoList.size() > 0) {
                    AIDetectData.BoxInfo boxInfo = boxInfoList.get(0);
                    // Recomputes the same key from the first box, which equals the map key.
                    String skuVersion = boxInfo.getSkuName().substring(0, boxInfo.getSkuName().lastIndexOf("-"));
                    skuInfo.setSkuName(skuVersion);
                    skuInfo.setLayerDetail(layerStatistics.toString());
                    skuInfo.setLayerCountDetail(layerCountDetailList);
                    skuInfo.setLocations(locationsDTOS);
                    skuInfo.setSkuCount(boxInfoList.size());
                    SkuData.LayerOutDTO layerOutDTO = new SkuData.LayerOutDTO();
                    layerOutDTO.setSkuName(skuVersion);
                    layerOutDTO.setCount(boxInfoList.size());
                    layerOutDTOS.add(layerOutDTO);
                }
                skuInfos.add(skuInfo);
            }
            // 自有sku列表
            List<SkuData.SkuInfo> ownSkuInfos = new ArrayList<>();
            // 竞品sku列表
            List<SkuData.SkuInfo> competeSkuInfos = new ArrayList<>();
            // 其他sku列表
            List<SkuData.SkuInfo> otherSkuInfos = new ArrayList<>();
            // 自有sku数量
            int ownSkuNum = 0;
            // 竞品sku数量
            int competeSkuNum = 0;
            // 其他sku数量
            int otherSkuNum = 0;
            for (int j = 0; j < skuInfos.size(); j++) {
                SkuData.SkuInfo skuInfo = skuInfos.get(j);
                String skuItemName = skuInfo.getSkuName();
                int skuCount = skuInfo.getSkuCount();
                JSONObject jsonObject = skuMap.get(skuItemName);
                if (jsonObject == null) {
                    continue;
                }
                String skuCode = jsonObject.optString("skuCode");
                String actualName = jsonObject.optString("actualName");
                // optInt gives 0 for a missing "type", which the switch below leaves out of all
                // three lists.
                int type = jsonObject.optInt("type");
                String brandName = jsonObject.optString("brandName");
                String subBrand = jsonObject.optString("subBrandName");
                skuInfo.setActualName(actualName);
                skuInfo.setSkuCode(skuCode);
                skuInfo.setType(type);
                skuInfo.setBrand(brandName);
                skuInfo.setSubBrand(subBrand);
                switch (type) {
                    case 1:
                        competeSkuInfos.add(skuInfo);
                        competeSkuNum = competeSkuNum + skuCount;
                        break;
                    case 2:
                        ownSkuInfos.add(skuInfo);
                        ownSkuNum = ownSkuNum + skuCount;
                        break;
                    case 3:
                        otherSkuInfos.add(skuInfo);
                        otherSkuNum = otherSkuNum + skuCount;
                        break;
                    default:
                        break;
                }
            }

            skuData.setSkuInfo(skuInfos);
            // Counts every box in this scene, including those whose group was not found in skuMap.
            skuData.setAllSkuNum(detectDataSkuList.size());
            skuData.setOwnSkuInfos(ownSkuInfos);
            // The type count is the number of distinct own groups, while ownSkuNum sums their
            // boxes.
            skuData.setOwnSkuTypeNum(ownSkuInfos.size());
            skuData.setOwnSkuNum(ownSkuNum);
            skuData.setCompeteSkuInfos(competeSkuInfos);
            skuData.setCompeteSkuTypeNum(competeSkuInfos.size());
            skuData.setCompeteSkuNum(competeSkuNum);
            skuData.setOtherSkuInfos(otherSkuInfos);
            skuData.setOtherSkuNum(otherSkuNum);
            skuData.setOriginalUrl(url);
            skuData.setLayerOut(layerOutDTOS);
            list.add(skuData);
        }
        bResponse.setData(list);
        return new Gson().toJson(bResponse);
    }

    /**
     * 合并多场景sku识别
     */
    public String mergeMultiSceneSkuData(AIDetectionResult result, Map<String, Object> params) throws Exception {
        // Pools the boxes of all scenes into one SkuData and adds tenant-based measures:
        // gold-layer presence, competitor centralization, own freezer SKU, distribution rate, own
        // purity and plumpness. params must contain "url"; "options" with an Integer "capacity" is
        // optional. Output is serialized with null fields kept.
        String url = params.get("url").toString();
        Double distance = null;
        String freezerSku = null;
        String goldLayer = null;
        int distributionSkuNum = 0;
        // Tenant settings are optional: if any lookup throws, the values read so far are kept and
        // the rest stay null or 0, which turns off the dependent measures below.
        try {
            ConfigResponse config = AISdkConfig.getAiConfig();
            ConfigResponse.DataDTO data = config.getData();
            ConfigResponse.DataDTO.TenantInfo tenantInfo = data.getTenantInfo();
            ConfigResponse.DataDTO.TenantConfigDTO tenantConfig = data.getTenantConfig();
            freezerSku = tenantConfig.getFreezerSku();
            goldLayer = tenantConfig.getGoldLayer();
            distributionSkuNum = tenantConfig.getDistributionSkuNum();
            distance = tenantConfig.getCustomizedDistance();
            tenantInfo.getIdentificationBox();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AIImageInfo imageInfo = result.getImageInfo();
        List<AIDetectData> detectInfo = result.getDetectInfo();
        SkuResponse bResponse = new SkuResponse();
        bResponse.setStatus(1);
        bResponse.setCode("200");
        bResponse.setMessage("success");
        List<AIDetectData.BoxInfo> detectDataList = new ArrayList<>();
        int layerNum = 0;
        for (int i = 0; i < detectInfo.size(); i++) {
            AIDetectData detectData = detectInfo.get(i);
            int layerNums = Integer.parseInt(detectData.getLayerNum());
            if (-1 == layerNums) {
                layerNums = 0;
            }
            // layerNum ends as the largest count over scenes, e.g. [3, -1, 5] gives 3, then 3
            // (since -1 becomes 0), then 5.
            if (i == 0 || layerNum < layerNums) {
                layerNum = layerNums;
            }
            List<AIDetectData.BoxInfo> detectDataSkuList = detectData.getSkuList();
            // Boxes from all scenes are pooled, so the same SKU seen in two scenes forms one
            // group.
            detectDataList.addAll(detectDataSkuList);

        }
        SkuData skuData = new SkuData();
        skuData.setTaskId("");
        skuData.setLayerNum(layerNum);

        HashMap<String, List<AIDetectData.BoxInfo>> productGroupList = new HashMap<>();
        for (int j = 0; j < detectDataList.size(); j++) {
            AIDetectData.BoxInfo boxInfo = detectDataList.get(j);
            String skuVersion = "";
            // Empty names and names without '-' all fall into one group keyed "".
            if (!TextUtils.isEmpty(boxInfo.getSkuName()) && boxInfo.getSkuName().contains("-")) {
                skuVersion = boxInfo.getSkuName().substring(0, boxInfo.getSkuName().lastIndexOf("-"));
            }
            if (productGroupList.containsKey(skuVersion)) {
                List<AIDetectData.BoxInfo> boxInfoList = productGroupList.get(skuVersion);
                boxInfoList.add(boxInfo);
            } else {
                List<AIDetectData.BoxInfo> boxInfoList = new ArrayList<>();
                boxInfoList.add(boxInfo);
                productGroupList.put(skuVersion, boxInfoList);
            }
        }
        Iterator<String> skuGroupIterator = productGroupList.keySet().iterator();
        List<SkuData.SkuInfo> skuInfos = new ArrayList<>();
        List<SkuData.LayerOutDTO> layerOutDTOS = new ArrayList<>();
        while (skuGroupIterator.hasNext()) {
            SkuData.SkuInfo skuInfo = new SkuData.SkuInfo();
            //获取的是相同名称的SKU列表
            String skuItemName = skuGroupIterator.next();
            List<AIDetectData.BoxInfo> boxInfoList = productGroupList.get(skuItemName);
            HashMap<String, Integer> layerGroupMap = new HashMap<>();
            List<SkuData.SkuInfo.LocationsDTO> locationsDTOS = new ArrayList<>();
            for (int j = 0; j < boxInfoList.size(); j++) {
                AIDetectData.BoxInfo boxInfo = boxInfoList.get(j);
                String layer = boxInfo.getLayer();
                if (layerGroupMap.containsKey(layer)) {
                    int nums = layerGroupMap.get(layer) + 1;
                    layerGroupMap.put(layer, nums);
                } else {
                    layerGroupMap.put(layer, 1);
                }
                SkuData.SkuInfo.LocationsDTO locationsDTO = new SkuData.SkuInfo.LocationsDTO();
                locationsDTO.setXmin(String.valueOf(boxInfo.getLocation().getXmin()));
                locationsDTO.setYmin(String.valueOf(boxInfo.getLocation().getYmin()));
                locationsDTO.setXmax(String.valueOf(boxInfo.getLocation().getXmax()));
                locationsDTO.setYmax(String.valueOf(boxInfo.getLocation().getYmax()));
                locationsDTO.setLayer(Integer.valueOf(boxInfo.getLayer()));
                locationsDTO.setScore(100);
                locationsDTOS.add(locationsDTO);
            }
            Iterator<String> layerGroupIterator = layerGroupMap.keySet().iterator();
            List<SkuData.SkuInfo.LayerCountDetailDTO> layerCountDetailList = new ArrayList<>();
            StringBuffer layerStatistics = new StringBuffer();
            while (layerGroupIterator.hasNext()) {
                String layerItem = layerGroupIterator.next();
                Integer layerNums1 = layerGroupMap.get(layerItem);
                layerStatistics.append(layerItem);
                layerStatistics.append(",");
                SkuData.SkuInfo.LayerCountDetailDTO layerCountDetailDTO = new SkuData.SkuInfo.LayerCountDetailDTO();
                layerCountDetailDTO.setLayer(Integer.valueOf(layerItem));
                layerCountDetailDTO.setCount(layerNums1);
                layerCountDetailList.add(layerCountDetailDTO);
            }
            if (layerStatistics.length() > 0) {
                layerStatistics.deleteCharAt(layerStatistics.length() - 1);
            }
            if (boxInfoList.size() > 0) {
                AIDetectData.BoxInfo boxInfo = boxInfoList.get(0);
                String skuVersion = skuItemName;
                skuInfo.setSkuName(skuVersion);
                skuInfo.setLayerDetail(layerStatistics.toString());
                skuInfo.setLayerCountDetail(layerCountDetailList);
                skuInfo.setLocations(locationsDTOS);
                skuInfo.setSkuCount(boxInfoList.size());
                //计算金位
                boolean skuGoldLocationDetection = false;
                // The test is a substring search in the comma-joined layer string: goldLayer "3,5"
                // and layerDetail "2,3" set the flag because "3" occurs in it.
                if (!TextUtils.isEmpty(goldLayer)) {
                    String[] goldLayers = goldLayer.split(",");

                    for (String gold : goldLayers) {
                        if (skuInfo.getLayerDetail().contains(gold)) {
                            skuGoldLocationDetection = true;
                            break;
                        }
                    }
                }
                skuInfo.setSkuGoldLocationDetection(skuGoldLocationDetection);

                SkuData.LayerOutDTO layerOutDTO = new SkuData.LayerOutDTO();
                layerOutDTO.setSkuName(skuVersion);
                layerOutDTO.setCount(boxInfoList.size());
                layerOutDTOS.add(layerOutDTO);
            }
            skuInfos.add(skuInfo);
        }
        // 自有sku列表
        List<SkuData.SkuInfo> ownSkuInfos = new ArrayList<>();
        // 竞品sku列表
        List<SkuData.SkuInfo> competeSkuInfos = new ArrayList<>();
        // 其他sku列表
        List<SkuData.SkuInfo> otherSkuInfos = new ArrayList<>();
        // 自有sku数量
        int ownSkuNum = 0;
        // 竞品sku数量
        int competeSkuNum = 0;
        // 其他sku数量
        int otherSkuNum = 0;
        for (int j = 0; j < skuInfos.size(); j++) {
            SkuData.SkuInfo skuInfo = skuInfos.get(j);
            String skuItemName = skuInfo.getSkuName();
            int skuCount = skuInfo.getSkuCount();
            JSONObject jsonObject = skuMap.get(skuItemName);
            if (jsonObject != null) {
                // The org.json entry is converted to Gson's tree through its string form, so
                // MapData's own field mapping decides how keys are read.
                JsonObject objectReader = (JsonObject) JsonParser.parseString(String.valueOf(jsonObject));
                String json = new Gson().toJson(objectReader);
                MapData mapData = new Gson().fromJson(json, MapData.class);
                int type = mapData.getType();
                skuInfo.setActualName(mapData.getActualName());
                skuInfo.setSkuCode(mapData.getSkuCode());
                skuInfo.setType(mapData.getType());
                skuInfo.setBrand(mapData.getBrandName());
                skuInfo.setSubBrand(mapData.getSubBrand());
                switch (type) {
                    case 1:
                        competeSkuInfos.add(skuInfo);
                        competeSkuNum = competeSkuNum + skuCount;
                        break;
                    case 2:
                        ownSkuInfos.add(skuInfo);
                        ownSkuNum = ownSkuNum + skuCount;
                        break;
                    // Any type other than 1 and 2 counts as "other" here, whereas
                    // parseMultiSceneSkuData counts only type 3 as other.
                    default:
                        otherSkuInfos.add(skuInfo);
                        otherSkuNum = otherSkuNum + skuCount;
                        break;
                }
            }
        }

        skuData.setSkuInfo(skuInfos);
        // Counts every pooled box, including unclassified ones.
        skuData.setAllSkuNum(detectDataList.size());
        skuData.setOwnSkuInfos(ownSkuInfos);
        skuData.setOwnSkuTypeNum(ownSkuInfos.size());
        skuData.setOwnSkuNum(ownSkuNum);
        skuData.setCompeteSkuInfos(competeSkuInfos);
        skuData.setCompeteSkuTypeNum(competeSkuInfos.size());
        skuData.setCompeteSkuNum(competeSkuNum);
        skuData.setOtherSkuInfos(otherSkuInfos);
        skuData.setOtherSkuNum(otherSkuNum);
        skuData.setOriginalUrl(url);
        skuData.setLayerOut(layerOutDTOS);
        SkuData.ImageInfoDTO imageInfoDTO = new SkuData.ImageInfoDTO(String.valueOf(imageInfo.getWidth()),String.valueOf(imageInfo.getHeight()));
        imageInfoDTO.setDistance(String.valueOf(imageInfo.getDistance()));
        imageInfoDTO.setIsVision(imageInfo.getIsVision());
        //设置了自定义距离时，识别距离大于该距离则isVision为1，否则为0
        String distanceStr = imageInfoDTO.getDistance();
        // With a tenant distance set, isVision is recomputed: with distance 2.0, a detected 2.5
        // gives 1, while 1.8 or exactly 2.0 give 0. Without it, the engine's isVision is kept.
        if (!TextUtils.isEmpty(distanceStr) && distance != null) {
            double distanceDouble = Double.parseDouble(distanceStr);
            imageInfoDTO.setIsVision(distanceDouble > distance ? 1 : 0);
        }
        skuData.setImageInfo(imageInfoDTO);

        // Layers are numbered 1 to layerNum; with layerNum 0 the set is empty and every layer
        // counts as centralized.
        Set<Integer> set = new HashSet<>();
        for (int i = 1; i <= layerNum; i++) {
            set.add(i);
        }
        competeCentralized(detectDataList, ownSkuInfos, set, skuData);

        List<Integer> ownAllLayers = new ArrayList<>();
        boolean freezerSkuName = false;
        // True when any own group's name equals freezerSku; a null freezerSku matches no name.
        for (SkuData.SkuInfo skuInfo : ownSkuInfos) {
            if (!freezerSkuName) {
                if (skuInfo.getSkuName().equals(freezerSku)) {
                    freezerSkuName = true;
                }
            }
            List<SkuData.SkuInfo.LayerCountDetailDTO> layerCountDetail = skuInfo.getLayerCountDetail();
            // Collects each distinct layer number on which any own SKU appears.
            for (SkuData.SkuInfo.LayerCountDetailDTO countDetailDTO : layerCountDetail) {
                Integer layer = countDetailDTO.getLayer();
                if (!ownAllLayers.contains(layer)) {
                    ownAllLayers.add(layer);
                }
            }
        }
        skuData.setIsOwnFreezer(freezerSkuName);
        LogAi.d(TAG, "ownAllLayers : " + ownAllLayers.size() + "   goldLayer:" + goldLayer);
        boolean goldLayerBool = false;
        if (ownAllLayers.size() > 0) {
            // Set only when own SKUs appear on some layer; otherwise the field is left unset.
            skuData.setOwnDisplayLayerNum(ownAllLayers.size());
            if (!TextUtils.isEmpty(goldLayer)) {
                String[] goldLayerStrs = goldLayer.split(",");
                for (String goldLayerStr : goldLayerStrs) {
                    // Here the match is exact on layer numbers. A non-numeric part of goldLayer
                    // makes parseInt throw out of this method.
                    int gold = Integer.parseInt(goldLayerStr);
                    if (ownAllLayers.contains(gold)) {
                        goldLayerBool = true;
                        break;
                    }
                }

            }
        }
        skuData.setGoldLocationDetection(goldLayerBool);

        LogAi.d(TAG, "distributionSkuNum : " + distributionSkuNum);
        if (distributionSkuNum > 0) {
            // Distinct own groups over the expected count, capped at 100%. DecimalFormat "0.00%"
            // multiplies by 100: 3 of 4 gives "75.00%", 6 of 4 gives "100.00%".
            double distributionRate = ((double) ownSkuInfos.size()) / distributionSkuNum;
            if (distributionRate > 1.0) {
                distributionRate = 1.0;
            }
            skuData.setShelfDistributionRate(new DecimalFormat("0.00%").format(distributionRate));
        }

        int total = ownSkuNum + competeSkuNum;
        // Purity ignores "other" SKUs: own 6 and competitor 2 give "75.00%"; with no own or
        // competitor boxes the value is an empty string.
        skuData.setOwnPurity(total > 0 ? new DecimalFormat("0.00%").format((double) ownSkuNum / (double) total) : "");
        try {
            // A missing options map or capacity, or a value of another type, throws into the empty
            // catch and leaves plumpness unset.
            HashMap options = (HashMap) params.get("options");
            int capacity = (Integer) options.get("capacity");
            String plumpness = null;
            // Example: 30 own boxes and capacity 40 give "75.00%"; capacity 0 stores null
            // explicitly.
            if (capacity != 0) {
                double plumpnessRate = (double) ownSkuNum / capacity;
                if (plumpnessRate > 1.0) {
                    plumpnessRate = 1.0;
                }
                plumpness = new DecimalFormat("0.00%").format(plumpnessRate);
            }
            skuData.setPlumpness(plumpness);
        } catch (Exception e) {
            // 未传options或capacity时不设置饱满度
        }
        skuData.setImageUrl(url);

        bResponse.setData(skuData);
        // serializeNulls keeps unset fields such as plumpness or shelfDistributionRate as JSON
        // nulls instead of dropping them.
        return new GsonBuilder().serializeNulls().create().toJson(bResponse);
    }

    /**
     * 画框
     *
     * @param path      图片地址
     * @param skuInfos  识别出来的数据
     * @return 画框后的本地地址
     */
    private String drawSkuBox(String path, ArrayList<SkuData.SkuInfo> skuInfos) {
        //根据图片的filepath获取到一个Bitmap实例
        Bitmap srcBitmap = BitmapFactory.decodeFile(path);
        //把原始图片只读Bitmap转化为可变Bitmap
        Bitmap bitmap = srcBitmap.copy(srcBitmap.getConfig(), true);
        //创建一个指定的Bitmap实例画布
        Canvas canvas = new Canvas(bitmap);
        //创建画笔
        Paint paint = new Paint();
        //设置画笔空心
        paint.setStyle(Paint.Style.STROKE);
        //设置画笔宽度
        paint.setStrokeWidth(2);
        //开启抗锯齿
        paint.setAntiAlias(true);

        // Labels are written with this separate black paint, while paint carries each group's box
        // colour. Locations are fractions of the image size, so each coordinate is scaled by the
        // bitmap width or height, e.g. xmin 0.1 on a 1000-pixel-wide image lands at x = 100.
        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);

        for (int i = 0; i < skuInfos.size(); i++) {
            SkuData.SkuInfo skuInfo = skuInfos.get(i);
            List<SkuData.SkuInfo.LocationsDTO> locations = skuInfo.getLocations();
            for (SkuData.SkuInfo.LocationsDTO locationsDTO : locations) {
                // The colour index comes from the group index, so all boxes of one SKU share a
                // colour and the palette repeats after colorArray.length groups.
                int colorIndex = i % AISdkConfig.colorArray.length;
                paint.setColor(Color.parseColor(AISdkConfig.colorArray[colorIndex]));
                float xmin = Float.parseFloat(locationsDTO.getXmin());
                float xmax = Float.parseFloat(locationsDTO.getXmax());
                float ymin = Float.parseFloat(locationsDTO.getYmin());
                float ymax = Float.parseFloat(locationsDTO.getYmax());
                // 创建一个Rect对象，该对象有1个无参构造方法和一个4个参构造方法
                // 无参的Rect对象只能简单封装一个4个值的矩形坐标，而4参的Rect不单可以封装坐标，还可以对坐标进行简单判断
                // 比如可以判断某个点或某个矩形区域是否处于该Rect内部
                Rect r = new Rect();
                // 获取文字的实际范围
                mPaint.getTextBounds(skuInfo.getSkuName(), 0, skuInfo.getSkuName().length(), r);
                paint.setStyle(Paint.Style.STROKE);
                //画框
                canvas.drawRect(xmin * bitmap.getWidth(), ymax * bitmap.getHeight(), xmax * bitmap.getWidth(), ymin * bitmap.getHeight(), paint);
                // The label normally sits in a filled band just above the box top. If that band
                // would start above the image (ymin × height < text height), the band is drawn
                // from the top edge down to ymin × height plus the text height, and the baseline
                // moves down with it.
                float baseY = ymin * bitmap.getHeight();
                if (ymin * bitmap.getHeight() - r.height() < 0) {
                    baseY = ymin * bitmap.getHeight() + r.height();
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    //画填充底
                    canvas.drawRect(xmin * bitmap.getWidth(), 0, xmax * bitmap.getWidth(), baseY, paint);
                } else {
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    //画填充底
                    canvas.drawRect(xmin * bitmap.getWidth(), ymin * bitmap.getHeight() - r.height(), xmax * bitmap.getWidth(), ymin * bitmap.getHeight(), paint);
                }
                //画文字
                canvas.drawText(skuInfo.getSkuName(), xmin * bitmap.getWidth(), baseY, mPaint);
            }
        }

        // The output is named by the current time in the media directory; any write failure
        // returns an empty path instead of throwing.
        String imagePath = "";
        File file;
        try {
            imagePath = AISdkConfig.getMediaDir() + "IdentificationBox_" + DateUtil.getHMS() + ".jpg";
            file = new File(imagePath);
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100, written through a stream that is closed only when compress
            // returns without throwing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            imagePath = "";
        }
        // Both bitmaps are recycled after saving, so neither can be used after this method
        // returns.
        srcBitmap.recycle();
        bitmap.recycle();
        return imagePath;
    }

    /**
     * 竞品集中陈列
     *
     * @param detectList 检测的sku信息
     * @param ownSkuInfo 自有类型的sku list
     * @param layerNum   层数
     * @param skuData    数据回调类
     */
    public void competeCentralized(List<AIDetectData.BoxInfo> detectList,
                                   List<SkuData.SkuInfo> ownSkuInfo, Set<Integer> layerNum, SkuData skuData) {
        // For each layer in the set, box widths (xmax − xmin) are split into own and competitor. A
        // layer is marked non-centralized when some competitor box has both a wider and a narrower
        // own box on that layer. Example: own widths 0.05 and 0.12 with a competitor at 0.08 mark
        // the layer; own widths 0.05 and 0.06 do not. Only widths are compared, not positions, so
        // a layer with no own boxes is never marked.
        List<Integer> noCentralizedLayer = new ArrayList<>();
        //检测是哪层竞品非集中
        for (Integer layer : layerNum) {
            List<Double> foreignList = new ArrayList<>();//保存竞品宽度list
            List<Double> ownList = new ArrayList<>();//保存自有宽度list
            //找出同层竞品  自有
            for (AIDetectData.BoxInfo detectData : detectList) {
                // Integer.valueOf requires each box's layer string to be numeric; boxes on layers
                // outside the set are ignored.
                if (Objects.equals(layer, Integer.valueOf(detectData.getLayer()))) {
                    double width = (detectData.getLocation().getXmax() - detectData.getLocation().getXmin());
                    boolean inside = false;
                    String boxName = detectData.getSkuName();
                    // The grouping key is cut the same way as in mergeMultiSceneSkuData, so it
                    // matches the names stored in ownSkuInfo.
                    String boxGroup = !TextUtils.isEmpty(boxName) && boxName.contains("-") ? boxName.substring(0, boxName.lastIndexOf("-")) : "";
                    //判断竞品还是自有
                    for (SkuData.SkuInfo skuInfo : ownSkuInfo) {
                        // A box counts as own only if its grouped skuName equals the name of an own
                        // SkuInfo. Every other box on the layer is treated as competitor.
                        if (skuInfo.getSkuName().equals(boxGroup)) {
                            inside = true;
                            break;
                        }
                    }
                    if (inside) {
                        ownList.add(width);//自有
                    } else {
                        foreignList.add(width);//竞品
                    }
                }
            }
            //竞品前后是否同时有更宽和更窄的自有
            for (Double foreignWidth : foreignList) {
                boolean b = false;//首先假设没有大于竞品宽度的自有
                for (double wid : ownList) {
                    if (wid > foreignWidth) {
                        b = true;
                        break;
                    }
                }
                boolean s = false;
                for (double wid : ownList) {
                    if (wid < foreignWidth) {
                        s = true;
                        break;
                    }
                }
                if (b && s) { //同时存在则这一层记为非集中
                    noCentralizedLayer.add(layer);
                    // Leaves the competitor loop after the first match, so each layer is added at
                    // most once.
                    break;
                }
            }
        }
        // Defaults to centralized; the result is flipped and the marked layers attached only when
        // at least one layer was marked, in the set's iteration order.
        skuData.setCentralizedDetection(true);//竞品集中陈列
        //返回非集中层
        if (noCentralizedLayer.size() > 0) {
            skuData.setCentralizedDetection(false);
            skuData.setNotCentralizedLayer(noCentralizedLayer);//返回非集中层
        }
    }
}
