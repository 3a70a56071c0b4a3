/*
 * Static configuration shared across the SDK: the credential and account fields checked by
 * BaseManager.initSdk, the detection thresholds, the parsed ConfigResponse, and the storage
 * layout. Every path is the app directory plus "offlineai"; all paths except the log directory
 * then add ACCOUNT. ACCOUNT must therefore be set before any of them are built, otherwise string
 * concatenation inserts "null". initPath creates these directories during initialization.
 */
package com.ixrenix.enginesdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixrenix.enginesdk.model.ConfigResponse;
import com.ixrenix.enginesdk.utils.DateUtil;
import com.ixrenix.enginesdk.utils.EngineContext;

import java.io.File;

public class AISdkConfig {
    static String[] colorArray = {"#ffA93226", "#ff884ea0", "#ffcb4335", "#ff7d3c98", "#ff2471a3", "#ff17a589", "#ff2e86c1", "#ffd4ac0d"};
    static String BASE_URL, ACCESS_KEY, ACCOUNT_ID, USERNAME;
    public static String ACCOUNT;
    private static ConfigResponse AI_CONFIG;
    static final String MODE_CONFIG_NAME = "config.yaml";
    public static boolean IS_COLLECT_CRASH = true;
    public static boolean DEBUG;

    //模糊检测默认阈值
    public static int BLUR_THRESHOLD = 30;

    //最小内存
    public static long MEMORY_THRESHOLD = 800;

    private static final String FILE_NAME = "offlineai";
    private static final String RECORD_DIR_MODEL = "/model/";

    private static final String DOWNLOAD_DIR = "/download/";

    private static final String MEDIA_DIR = "/media/";

    private static final String LOG_DIR = "/log/";

    static ConfigResponse getAiConfig() {
        return AI_CONFIG;
    }

    static void setAiConfig(ConfigResponse aiConfig) {
        AI_CONFIG = aiConfig;
    }

    private static String appDir = "";

    /**
     * Caches the files-directory path the first time a context is available. Until then it returns
     * "" and tries again on the next call. setDefaultAppDir overrides the cached value.
     */
    public static String getDefaultAppDir() {
        if (TextUtils.isEmpty(appDir)) {
            Context context = EngineContext.getInstance().getContext();
            if (context != null) {
                appDir = context.getFilesDir().getAbsolutePath();
            }
        }
        return appDir;
    }

    public static void setDefaultAppDir(String appDir) {
        AISdkConfig.appDir = appDir;
    }

    public static String getAccountDir() {
        // For example, ACCOUNT "abc" gives <appDir>/offlineai/abc/.
        return getDefaultAppDir() + "/" + FILE_NAME + "/" + ACCOUNT + "/";
    }

    /**
     * 模型存放的文件夹
     */
    public static String getModeDir() {
        return getDefaultAppDir() + "/" + FILE_NAME + "/" + ACCOUNT + RECORD_DIR_MODEL;
    }

    /**
     * 下载文件夹
     */
    public static String getDownloadDir() {
        return getDefaultAppDir() + "/" + FILE_NAME + "/" + ACCOUNT + DOWNLOAD_DIR;
    }

    /**
     * 照片文件夹
     */
    public static String getMediaDir() {
        // DateUtil.getYMD() is evaluated on each call, so the folder changes with the day, and
        // initPath only creates the folder for the day it runs.
        return getDefaultAppDir() + "/" + FILE_NAME + "/" + ACCOUNT + MEDIA_DIR + DateUtil.getYMD() + "/";
    }

    /**
     * 日志文件夹
     */
    public static String getLogDir() {
        return getDefaultAppDir() + "/" + FILE_NAME + "/" + LOG_DIR;
    }

    /**
     * Creates each missing directory together with any missing parents and leaves existing ones
     * untouched. The media folder is created only for the current date.
     */
    static void initPath() {
        File logDir = new File(getLogDir());
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        File modeDir = new File(getModeDir());
        if (!modeDir.exists()) {
            modeDir.mkdirs();
        }
        File downloadDir = new File(AISdkConfig.getDownloadDir());
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        File mediaDir = new File(AISdkConfig.getMediaDir());
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }
    }
}
