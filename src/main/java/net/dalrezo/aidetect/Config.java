/*
 * Holds the SDK's settings and can only be created through the nested Builder. The Builder
 * constructor sets defaults and calls XwAiSdkSQLFunction.initTable. build() logs each missing
 * identity field, appends the account to the script path and passes itself to the private
 * constructor. That constructor copies every field and persists the non-empty accessKey, account
 * and userInfo through SPUtils. Unless isUseUpdateJs was set, it also calls
 * UpdateJsUtils.initJsFile with the final script path. The getters for the three persisted values
 * fall back to the stored copy when the field is empty.
 */
package net.dalrezo.aidetect;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import net.dalrezo.aidetect.db.XwAiSdkSQLFunction;
import net.dalrezo.aidetect.update.UpdateJsUtils;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.SPUtils;

public class Config {

    public String aiUserName;

    private String accessKey;
    private String account;
    private String url;
    private boolean isDebug;
    private boolean isCustomCamera;
    private int quality;
    /**
     * Script directory. By default it is the app's files directory plus /kxai, and build() appends
     * File.separator and the account when an account is set.
     */
    public String sfaJsPath = "";
    public String userInfo;
    public String userAccountCode;
    private boolean isCloseDetectDetail;
    public Context context;
    public String imgPath;
    private boolean isUseOfflineQueue;

    public final static String AI_CONFIG_JS_PATH_FILE_NAME = "review";
    public final static String H5_PATH_DETAIL = "/kxai";
    public final static String AI_CONFIG_ACCESS_KEY = "ai.config.accessKey";
    public final static String AI_CONFIG_ACCOUNT = "ai.config.account";
    public final static String AI_CONFIG_USERINFO = "ai.config.userInfo";

    /**
     * All fields must be copied before saveData and initJsFile run, because both read the instance
     * fields rather than the builder.
     */
    private Config(Builder builder) {
        this.accessKey = builder.accessKey;
        this.account = builder.account;
        this.sfaJsPath = builder.sfaJsPath;
        this.isCustomCamera = builder.isCustomCamera;
        this.quality = builder.quality;
        this.isCloseDetectDetail = builder.isCloseDetectDetail;
        this.context = builder.context;
        this.url = builder.url;
        this.isDebug = builder.isDebug;
        this.userInfo = builder.userInfo;
        this.userAccountCode = builder.userAccountCode;
        this.isUseOfflineQueue = builder.isUseOfflineQueue;
        this.aiUserName = builder.aiUserName;
        this.imgPath = builder.imgPath;
        saveData();
        // Runs by default, because isUseUpdateJs stays false unless the builder sets it.
        if (!builder.isUseUpdateJs)
            UpdateJsUtils.initJsFile(context, sfaJsPath);
    }

    /**
     * Empty values are skipped, so an empty accessKey, account or userInfo never overwrites a
     * value stored earlier, and the getters then return that earlier value. userAccountCode and
     * aiUserName are not persisted.
     */
    private void saveData() {
        if (!TextUtils.isEmpty(accessKey))
            SPUtils.getInstance(context).put(AI_CONFIG_ACCESS_KEY, accessKey);
        if (!TextUtils.isEmpty(account))
            SPUtils.getInstance(context).put(AI_CONFIG_ACCOUNT, account);
        if (!TextUtils.isEmpty(userInfo))
            SPUtils.getInstance(context).put(AI_CONFIG_USERINFO, userInfo);

    }

    public String getAccessKey() {
        // When the field is null or empty and a context is present, the stored value is read and
        // cached back into the field. Without a context, an empty field is returned as it is.
        if (TextUtils.isEmpty(accessKey) && context != null) {
            accessKey = SPUtils.getInstance(context).getString(AI_CONFIG_ACCESS_KEY);
        }
        return accessKey;
    }

    public String getAccount() {
        if (TextUtils.isEmpty(account) && context != null) {
            account = SPUtils.getInstance(context).getString(AI_CONFIG_ACCOUNT);
        }
        return account;
    }

    public String getUserInfo() {
        if (TextUtils.isEmpty(userInfo) && context != null) {
            userInfo = SPUtils.getInstance(context).getString(AI_CONFIG_USERINFO);
        }
        return userInfo;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isCustomCamera() {
        return isCustomCamera;
    }

    public int getQuality() {
        return quality;
    }


    public String getSfaJsPath() {
        return sfaJsPath;
    }

    public boolean isCloseDetectDetail() {
        return isCloseDetectDetail;
    }

    public Context getContext() {
        return context;
    }

    public boolean isUseOfflineQueue() {
        return isUseOfflineQueue;
    }

    /**
     * The setters only change the in-memory field and do not call saveData. Setting an empty key
     * therefore makes getAccessKey read the stored one again.
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setCustomCamera(boolean customCamera) {
        isCustomCamera = customCamera;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setSfaJsPath(String sfaJsPath) {
        this.sfaJsPath = sfaJsPath;
    }

    public void setCloseDetectDetail(boolean closeDetectDetail) {
        isCloseDetectDetail = closeDetectDetail;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Defaults: quality 100, debug and custom camera off, offline queue on, update-js off, and a
     * preset url.
     */
    public static final class Builder {
        private String accessKey;
        private String account;
        private String url;
        private boolean isDebug;
        private boolean isCustomCamera;
        private int quality;
        private String sfaJsPath;
        private boolean isUseUpdateJs;
        private boolean isCloseDetectDetail;
        private boolean isUseOfflineQueue = true;
        private Context context;
        private String userInfo;
        private String userAccountCode;
        private String imgPath;
        private String aiUserName;

        public Builder(Context context) {
            // Only the application context is kept, so neither the Builder nor Config holds the
            // context that was passed in. A null context throws NullPointerException here.
            this.context = context.getApplicationContext();
            isDebug = false;
            quality = 100;
            isCustomCamera = false;
            sfaJsPath = this.context.getFilesDir().getPath() + H5_PATH_DETAIL;
            url = "https://ai.detect.example";
            // The table setup runs every time a Builder is created, before any field is set.
            XwAiSdkSQLFunction.initTable(context);
        }

        public Builder aiUserName(String userName) {
            this.aiUserName = userName;
            return this;
        }

        public Builder accessKey(String key) {
            accessKey = key;
            return this;
        }

        public Builder account(String account) {
            this.account = account;
            return this;
        }


        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder isCustomCamera(boolean isCustomCamera) {
            this.isCustomCamera = isCustomCamera;
            return this;
        }

        public Builder quality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder sfaJsPath(String path) {
            // The given path gets /kxai appended, so sfaJsPath("/data/x") yields "/data/x/kxai"
            // before build() adds the account.
            this.sfaJsPath = path + H5_PATH_DETAIL;
            return this;
        }

        public Builder isUseUpdateJs(boolean isUseUpdateJs) {
            this.isUseUpdateJs = isUseUpdateJs;
            return this;
        }

        public Builder isUseOfflineQueue(boolean isUseOfflineQueue) {
            this.isUseOfflineQueue =isUseOfflineQueue;
            return this;
        }

        public Builder isCloseDetectDetail(boolean isCloseDetectDetail) {
            this.isCloseDetectDetail = isCloseDetectDetail;
            return this;
        }


        public Builder userInfo(String userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder userAccountCode(String userAccountCode) {
            this.userAccountCode = userAccountCode;
            return this;
        }

        public Builder imgPath(String imgPath) {
            this.imgPath = imgPath;
            return this;
        }


        /**
         * Missing values are only logged, and build() still returns a Config. build() also changes
         * the builder's own sfaJsPath, so calling it twice on one Builder appends the account
         * twice.
         */
        public Config build() {
            if (TextUtils.isEmpty(accessKey))
                LogUtils.e("accessKey is empty");
            if (TextUtils.isEmpty(account))
                LogUtils.e("account is empty");
            if (TextUtils.isEmpty(userInfo))
                LogUtils.e("userInfo is empty");
            if (TextUtils.isEmpty(userAccountCode)) {
                LogUtils.e("userAccountCode is empty");
            }
            if (TextUtils.isEmpty(aiUserName)) {
                LogUtils.e("aiUserName is empty");
            }
            // Example: with the default path "<files>/kxai" and account "A1", the path becomes
            // "<files>/kxai/A1" where the separator is "/".
            if (!TextUtils.isEmpty(account))
                sfaJsPath = sfaJsPath + File.separator + account;
            return new Config(this);
        }

    }

}
