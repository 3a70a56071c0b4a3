/*
 * JNI bridge to the native detection and stitching libraries, with Java-side guards around each
 * native call. A static block loads both libraries when the class is initialised and records
 * whether that worked. initSdk checks that flag, then validates the static AISdkConfig fields,
 * creates directories, sets the log flag, sets up network auth and, if enabled, crash collection.
 * The detection and mosaic wrappers check AIManager.isInit, and detection also checks available
 * memory. When a check fails they return an error result instead of calling native code.
 */
package com.ixrenix.enginesdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrenix.enginesdk.common.EngineCallback;
import com.ixrenix.enginesdk.http.common.Auth;
import com.ixrenix.enginesdk.log.LogAi;
import com.ixrenix.enginesdk.log.LogCollectManager;
import com.ixrenix.enginesdk.log.LogCrashHandlerUtil;
import com.ixrenix.enginesdk.model.AIDetectionResult;
import com.ixrenix.enginesdk.model.SdkErrorEnum;
import com.ixrenix.enginesdk.model.VideoStitchResult;
import com.ixrenix.enginesdk.utils.AIDeviceUtil;
import com.ixrenix.enginesdk.utils.EngineContext;

import java.util.List;

public class BaseManager {
    private static BaseManager sIntance;
    private static boolean mLoadLibrarySuccess;
    private String TAG = "EngineManager";

    static {
        // AI_SDK loads before the OpenCV library. Link failures are Errors, not Exceptions, so
        // Throwable must be caught. If either load fails, the flag stays false.
        try {
            System.loadLibrary("AI_SDK");
            System.loadLibrary("opencv_java4_xw");
            mLoadLibrarySuccess = true;
        } catch (Throwable e) {
            mLoadLibrarySuccess = false;
        }
    }

    /**
     * Creates the instance on first use; later calls return it without taking the lock.
     */
    static BaseManager getInstance() {
        if (sIntance == null) {
            synchronized (BaseManager.class) {
                if (sIntance == null) {
                    sIntance = new BaseManager();
                }
            }
        }
        return sIntance;
    }

    BaseManager() {
    }

    /**
     * Returns true on success without calling the callback; every failure calls onFailed, so
     * callback must not be null.
     */
    protected boolean initSdk(Context context, AISdkConfig config, EngineCallback callback) {
        //1.初始化上下文 获取应用的application context
        if (context != null) {
            // The context is stored before any check, so EngineContext holds it even when a later
            // check fails. A null context is only reported after the library, key and account
            // checks pass.
            EngineContext.getInstance().init(context.getApplicationContext());
        }

        //2.校验
        if (!mLoadLibrarySuccess) {
            callback.onFailed(SdkErrorEnum.ERROR_INIT.getCode(), "AI_SDK.so is not loaded");
            return false;
        }
        if (TextUtils.isEmpty(AISdkConfig.ACCESS_KEY)) {
            callback.onFailed(SdkErrorEnum.ERROR_INIT.getCode(), "invalid accessKey");
            return false;
        }
        // ACCOUNT_ID is optional, but when set it must parse as a long. For example, "12345"
        // passes, while "12a" or a value beyond the long range fails with invalid accountId.
        if (!TextUtils.isEmpty(AISdkConfig.ACCOUNT_ID)) {
            try {
                Long.valueOf(AISdkConfig.ACCOUNT_ID);
            } catch (Exception e) {
                callback.onFailed(SdkErrorEnum.ERROR_INIT.getCode(), "invalid accountId");
                return false;
            }
        }
        if (TextUtils.isEmpty(AISdkConfig.ACCOUNT)) {
            callback.onFailed(SdkErrorEnum.ERROR_INIT.getCode(), "invalid account");
            return false;
        }
        if (context == null) {
            callback.onFailed(SdkErrorEnum.ERROR_INIT.getCode(), "null context");
            return false;
        }

        //3.各个文件夹初始化
        AISdkConfig.initPath();

        //4.日志设置
        LogAi.isLog = AISdkConfig.DEBUG;

        //5.加载网络模块
        Auth.getInstance().create(AISdkConfig.BASE_URL, AISdkConfig.ACCESS_KEY, AISdkConfig.ACCOUNT_ID, AISdkConfig.ACCOUNT);

        //6.崩溃日志 cpp 文件夹初始化
        if (AISdkConfig.IS_COLLECT_CRASH) {
            // Native crash setup runs before the Java crash handler, and only when
            // IS_COLLECT_CRASH is true.
            initCrash();
            LogCrashHandlerUtil.getInstance().init();
        }

        return true;
    }

    protected AIDetectionResult AIProgress(int detectType, String mImagePath, String params) {
        AIDetectionResult result;
        // Checks run in this order: not initialised gives ERROR_UNINITIALIZED, and available
        // memory not above MEMORY_THRESHOLD gives ERROR_MEMORY. The comparison is strict, so with
        // the default 800 a reading of exactly 800 is refused.
        if (AIManager.isInit()) {
            if (AIDeviceUtil.getAvailMemory(EngineContext.getInstance().getContext()) > AISdkConfig.MEMORY_THRESHOLD) {
                // Before each detection, passes the native layer an ERROR-level info string built
                // from a new exception's stack trace, together with the native log path.
                setInfo(LogCollectManager.getInfo("ERROR", new RuntimeException("Native Exception").fillInStackTrace()), LogCollectManager.getInstance().getNativePath());
                // The assets argument is the config file name "config.yaml", not a full path.
                result = AIDetect(detectType, mImagePath, AISdkConfig.MODE_CONFIG_NAME, params);
            } else {
                result = new AIDetectionResult();
                result.setErrorStatus(SdkErrorEnum.ERROR_MEMORY.getCode());
            }
        } else {
            result = new AIDetectionResult();
            result.setErrorStatus(SdkErrorEnum.ERROR_UNINITIALIZED.getCode());
        }
        // Serialised only for the log line; the object itself is returned.
        String json = new Gson().toJson(result);
        LogAi.j(TAG, json);
        return result;
    }

    /**
     * Same guards as AIProgress, but without the native info call or logging.
     */
    protected AIDetectionResult AIMultiInputProgress(int detectType, String mainImagePath, List<String> viceImagePaths) {
        AIDetectionResult result;
        if (AIManager.isInit()) {
            if (AIDeviceUtil.getAvailMemory(EngineContext.getInstance().getContext()) > AISdkConfig.MEMORY_THRESHOLD) {
                result = AIMultiInputDetect(detectType, mainImagePath, AISdkConfig.MODE_CONFIG_NAME, viceImagePaths);
            } else {
                result = new AIDetectionResult();
                result.setErrorStatus(SdkErrorEnum.ERROR_MEMORY.getCode());
            }
        } else {
            result = new AIDetectionResult();
            result.setErrorStatus(SdkErrorEnum.ERROR_UNINITIALIZED.getCode());
        }
        return result;
    }

    /**
     * x is passed straight to native code; the flag chooses single-picture mosaic or image
     * stitching. There is no memory check.
     */
    protected VideoStitchResult singleMosaic(long x, boolean is_stitch_single) {
        VideoStitchResult videoStitchResult;
        if (AIManager.isInit()) {
            if (is_stitch_single) {
                videoStitchResult = singlePicMosaicByMat(x);
            } else {
                videoStitchResult = imgStitich(x);
            }
        } else {
            videoStitchResult = new VideoStitchResult();
            videoStitchResult.setErrorStatus(SdkErrorEnum.ERROR_UNINITIALIZED.getCode());
        }
        return videoStitchResult;
    }

    protected int getMosaicPic(String path, int width, boolean is_stitch_single) {
        // Returns -1 when the SDK is not initialised; otherwise the native value is returned
        // unchanged.
        int result = -1;
        if (AIManager.isInit()) {
            if (is_stitch_single) {
                result = getMosaic(path, width);
            } else {
                result = getImgStitich(path, width);
            }
        }
        return result;
    }

    protected native AIDetectionResult AIDetect(int detectType, String mImagePath, String assetsPath, String params);

    protected native AIDetectionResult AIMultiInputDetect(int detectType, String mainImagePath, String assetsPath, List<String> viceImagePaths);

    protected native VideoStitchResult imgStitich(long x);

    protected native VideoStitchResult singlePicMosaicByMat(long x);

    protected native int getMosaic(String path, int width);

    protected native void releaseMosaic();

    protected native int getImgStitich(String path, int width);

    protected native void setInfo(String string, String path);

    protected native void initCrash();
}
