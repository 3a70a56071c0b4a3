/*
 * Central holder of app-wide static state: a shared mutable map for runtime configuration values,
 * a storage path fixed when the class is first loaded, a mutable online flag, and the string keys
 * under which attendance reminders, login data, proxy and upgrade servers, and permission switches
 * are saved and read. The key constants carry no behavior, so code that stores a setting and code
 * that loads it must use the same constant.
 */
package com.ixrenix;

import com.ixrenix.apaas.utils.FilePathUtilKt;

import java.util.HashMap;
import java.util.Map;

public class Constant {

    /**
     * 存储App需要用到的一些静态变量
     */
    public final static Map<String, String> configMap = new HashMap<>();

    /**
     * Computed once at class initialization from the external app path, with a trailing slash so
     * file names can be appended directly.
     */
    public static String appPath = FilePathUtilKt.appExternalPath()+"/";

    /**
     * SharedPreferences更新保存的一些Key
     */
    public static final String sp_name_workremind="sp_work_remind";    //用来存储 考勤时 的SharedPreferences名称
    public static final String SP_ON_WORK ="sp_on_work";      //用来存储 上班打卡的hour+minute String值
    public static final String SP_OFF_WORK ="sp_off_work";      //用来存储 下班打卡的hour+minute String值
    public static final String SP_REMIND_DELAY_TIME ="sp_remind_delay_time";    // 用来存取分钟为单位的延迟提醒
    public static final String SP_REMIND_EARLY_TIME ="sp_remind_early_time";     //用来存取分钟为单位的提前提醒




    public static final String CURRENTLANGUAGE = "currentlanguage";
    public static final String TOKEN = "token";
    public static final String TENANTCODE = "tenantcode";
    public static final String POSITIONID = "positionid";
    public static final String DATA_BASE = "database";
    public static final String ACCOUNT_CODE = "accountcode";
    /**
     * Stored under a different key string than POSITIONID, so the two constants name separate
     * entries.
     */
    public static final String POSITION_ID="pos_id";
    public static final String PROXT_IP="proxy_ip";//代理服务器地址
    public static final String PROXT_PORT="proxy_port";//代理服务器端口
    public static boolean isOnline=true;  // 默认处于在线环境
    public static final String ENT_DETECTION = "backup_ent_detection";
    public static final String LOGIN_THEME = "loginTheme";
    public static final String ACCOUNT = "SP_ACCOUNT";
    public static final String PHONENUMBER = "SP_PHONENUMBER";
    public static final String ENTACCOUNT = "SP_ENTACCOUNT";
    public static final String PASSWORD = "SP_PASSWORD";
    public static final String FLAG = "SP_FLAG";
    // 系统配置
    public static final String PROXY_SERVER = "proxy_server";
    /**
     * Holds the same string as PROXT_PORT, so both constants read and write one stored entry.
     */
    public static final String PROXY_PORT = "proxy_port";
    public static final String UPGRADE_SERVER = "upgrade_server";
    public static final String UPGRADE_PORT = "upgrade_port";
    // 系统许可
    public static final String USER_ENABLE_APPCAMERA = "user_enable_appcamera";
    public static final String SYSTEM_ENABLE_APPCAMERA = "sys_enable_appcamera";
    public static final String ENABLE_APPCAMERA = "enable_appcamera";
    public static final String USER_ENABLE_APPCAMERA_CONTINUE = "user_enable_appcamera_continue";
    public static final String TRACE_KEY = "engine_trace";
    public static final String APP_FONT_SETTING = "app_font_setting";
    public static final String SYSTEN_ENABLE_FALCON_SERVICE = "sys_enable_falcon_service";
    public static final String USER_ENABLE_ALLOW_SWITCH_ENT = "user_enable_allow_switch_ent";
    public static final String RC_MARK = "rc_mark";
}
