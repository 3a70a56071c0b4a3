/*
 * Holds the settings handed to the engine SDK: server url, access key, account id and name, user
 * name, a debug flag and a blur value. Instances are made through Builder, whose build copies each
 * field across, and only url can be changed afterwards. Builder.setCollect works differently: it
 * writes the crash-collection flag straight into the global AISdkConfig when called rather than
 * storing it in the config.
 */
package com.ixrenix.enginesdk;

import com.ixrenix.enginesdk.manager.AISdkConfig;

public class AIConfig {

    private String url;

    private String accessKey;//登录授权；

    private String accountId = "";

    private String account;//用户名称

    private String userName = "AI-SDK";

    private boolean isDebug;

    private int blur;

    public AIConfig(Builder builder) {
        this.url = builder.url;
        this.accessKey = builder.accessKey;
        // Builder values are copied as they are, so an unset accountId or userName arrives as null
        // and replaces the defaults declared on the fields.
        this.accountId = builder.accountId;
        this.account = builder.account;
        this.userName = builder.userName;
        this.isDebug = builder.isDebug;
        this.blur = builder.blur;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccount() {
        return account;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public int  getBlur() {
        return blur;
    }

    public static final class Builder {
        private String url;
        private String accessKey;
        private String accountId;
        private String account;
        private String userName;
        private boolean isDebug;
        private int blur;

        public AIConfig.Builder url(String url) {
            this.url = url;
            return this;
        }

        public AIConfig.Builder accessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public AIConfig.Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public AIConfig.Builder account(String account) {
            this.account = account;
            return this;
        }

        public AIConfig.Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public AIConfig.Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public AIConfig.Builder setBlur(int blur) {
            this.blur = blur;
            return this;
        }

        public AIConfig.Builder setCollect(boolean isCollectCrash) {
            // Takes effect at once and for the whole process, even if build is never called; a
            // later call overwrites an earlier one.
            AISdkConfig.IS_COLLECT_CRASH = isCollectCrash;
            return this;
        }

        public AIConfig build() {
            return new AIConfig(this);
        }
    }
}
