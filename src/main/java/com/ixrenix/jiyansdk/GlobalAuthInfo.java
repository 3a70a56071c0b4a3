package com.ixrenix.jiyansdk;

/** Credentials and results of the one-click login, kept for the running app. */
public class GlobalAuthInfo {
    private static String appID = "";
    private static String appKey = "";
    private static String appSecret = "";
    private static String accessCode = "";
    private static String accessToken = "";
    private static String securityPhone = "";
    private static String authCode = "";
    private static String expiresInterval = "";
    private static long expiresTimestamp = 0;
    private static String initOpType = "";

    public static String getAppID() { return appID; }
    public static void setAppID(String v) { appID = v; }
    public static String getAppKey() { return appKey; }
    public static void setAppKey(String v) { appKey = v; }
    public static String getAppSecret() { return appSecret; }
    public static void setAppSecret(String v) { appSecret = v; }
    public static String getAccessCode() { return accessCode; }
    public static void setAccessCode(String v) { accessCode = v; }
    public static String getAccessToken() { return accessToken; }
    public static void setAccessToken(String v) { accessToken = v; }
    public static String getSecurityPhone() { return securityPhone; }
    public static void setSecurityPhone(String v) { securityPhone = v; }
    public static String getAuthCode() { return authCode; }
    public static void setAuthCode(String v) { authCode = v; }
    public static String getExpiresInterval() { return expiresInterval; }
    public static void setExpiresInterval(String v) { expiresInterval = v; }
    public static long getExpiresTimestamp() { return expiresTimestamp; }
    public static void setExpiresTimestamp(long v) { expiresTimestamp = v; }
    public static String getInitOpType() { return initOpType; }
    public static void setInitOpType(String v) { initOpType = v; }

    public static void clean() {
        appID = appKey = appSecret = accessCode = accessToken = securityPhone = authCode = expiresInterval = initOpType = "";
        expiresTimestamp = 0;
    }
}
