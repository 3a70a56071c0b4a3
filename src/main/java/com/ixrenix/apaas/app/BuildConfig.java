package com.ixrenix.apaas.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixrenix.smartsfa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "custome";
  public static final int VERSION_CODE = 2026112003;
  public static final String VERSION_NAME = "9.7.2.2026112003";
  public static final String FILES_AUTHORITY = "com.ixrenix.smartsfa.files";
  public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
  public static final String SMART_AGENT_DEBUG_URL = "";
  public static final String Api_Host_Development = "http://203.0.113.1";
  public static final String CHANNEL_NAME = "market";
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String ASR_GATEWAY_URL = "ws://203.0.113.3:9443";
  public static final String Api_Host_Test = "http://203.0.113.2";
}
