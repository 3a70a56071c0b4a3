/*
 * Holds a list of business log records to send as one request. Each BizLog is a flat set of
 * strings, filled either through the sixteen-argument constructor or one setter at a time. The
 * outer class gathers records through setBizLogs or addBizLogs.
 */
package com.ixrenix.enginesdk.http.reqt;

import java.util.ArrayList;
import java.util.List;

public class BizLogRequest {

    /**
     * Stays null until setBizLogs or the first addBizLogs call, so getBizLogs returns null for a
     * request with nothing added.
     */
    private List<BizLog> bizLogs;

    public List<BizLog> getBizLogs() {
        return bizLogs;
    }

    /**
     * Keeps the caller's list itself, so later addBizLogs calls add into that same list and the
     * caller's later changes show up here. An unmodifiable list passed here makes addBizLogs throw
     * UnsupportedOperationException.
     */
    public void setBizLogs(List<BizLog> bizLogs) {
        this.bizLogs = bizLogs;
    }

    /**
     * Creates an ArrayList on first use, so callers need not set a list first. Null entries and
     * duplicates are added as given.
     */
    public void addBizLogs(BizLog bizLog) {
        if (bizLogs == null) {
            bizLogs = new ArrayList<>();
        }
        bizLogs.add(bizLog);
    }


    /**
     * One log record. Every field is a String, including the times and the upload-success value,
     * so their format is entirely up to whoever fills them in.
     */
    public static class BizLog {
        private String userInfo;
        private String createTime;
        private String uploadTime;
        private String phoneInfo;
        private String sdkVersion;
        private String appVersion;
        private String applicationId;
        private String networkInfo;
        private String account;
        private String uploadSuccess;

        /**
         * The fields from here down are filled by the last six constructor parameters, in this
         * order.
         */
        private String clientTypeCode;
        private String useInterface;
        private String errorStep;
        private String errorLog;
        private String receiveParameter;
        private String javaSdkVersion;

        /**
         * Leaves every field null for filling through the setters.
         */
        public BizLog() {
        }

        /**
         * Assigns its sixteen arguments to the fields strictly by position, in declaration order.
         * Because all of them are Strings, swapping two arguments still compiles and silently
         * stores the values in the wrong fields.
         */
        public BizLog(String userInfo, String createTime, String uploadTime, String phoneInfo
                , String sdkVersion, String appVersion, String applicationId, String networkInfo
                , String account, String uploadSuccess,
                      String clientTypeCode, String useInterface, String errorStep, String errorLog
                , String receiveParameter, String javaSdkVersion) {
            this.userInfo = userInfo;
            this.createTime = createTime;
            this.uploadTime = uploadTime;
            this.phoneInfo = phoneInfo;
            this.sdkVersion = sdkVersion;
            this.appVersion = appVersion;
            this.applicationId = applicationId;
            this.networkInfo = networkInfo;
            this.account = account;
            this.uploadSuccess = uploadSuccess;

            this.clientTypeCode = clientTypeCode;
            this.useInterface = useInterface;
            this.errorStep = errorStep;
            this.errorLog = errorLog;
            this.receiveParameter = receiveParameter;
            this.javaSdkVersion = javaSdkVersion;
        }


        public String getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(String userInfo) {
            this.userInfo = userInfo;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }

        public String getPhoneInfo() {
            return phoneInfo;
        }

        public void setPhoneInfo(String phoneInfo) {
            this.phoneInfo = phoneInfo;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getApplicationId() {
            return applicationId;
        }

        public void setApplicationId(String applicationId) {
            this.applicationId = applicationId;
        }

        public String getNetworkInfo() {
            return networkInfo;
        }

        public void setNetworkInfo(String networkInfo) {
            this.networkInfo = networkInfo;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        /**
         * Returns the stored string as given; nothing here converts it to a boolean.
         */
        public String getUploadSuccess() {
            return uploadSuccess;
        }

        public void setUploadSuccess(String uploadSuccess) {
            this.uploadSuccess = uploadSuccess;
        }

        public String getClientTypeCode() {
            return clientTypeCode;
        }

        public void setClientTypeCode(String clientTypeCode) {
            this.clientTypeCode = clientTypeCode;
        }

        public String getUseInterface() {
            return useInterface;
        }

        public void setUseInterface(String useInterface) {
            this.useInterface = useInterface;
        }

        public String getErrorStep() {
            return errorStep;
        }

        public void setErrorStep(String errorStep) {
            this.errorStep = errorStep;
        }

        public String getErrorLog() {
            return errorLog;
        }

        public void setErrorLog(String errorLog) {
            this.errorLog = errorLog;
        }

        public String getReceiveParameter() {
            return receiveParameter;
        }

        public void setReceiveParameter(String receiveParameter) {
            this.receiveParameter = receiveParameter;
        }

        public String getJavaSdkVersion() {
            return javaSdkVersion;
        }

        public void setJavaSdkVersion(String javaSdkVersion) {
            this.javaSdkVersion = javaSdkVersion;
        }
    }

}
