/*
 * Holds the current language in a static field that everyone shares, and maps the stored setting
 * codes "0" to "3" onto language values. The constants name a resource group, its default key and
 * the preference key under which the setting is kept.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage;

import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.MLanguages;

/**
 * 多语言管理类
 */
public class MLTUtil {
    //多语言资源组
    public static final String MLT_RESOURCE_CODE = "800000221122000001";
    //默认资源项key
    public static final String MLT_RESOURCE_KEY = "chinese";
    //语言设置
    public static final String SHARE_PRE_KEY = "sdk_current_set_language";
    //当前语言
    public static MLanguages currentLanguage = MLanguages.CHINESE;

    /**
     * 设置当前语言
     **/
    public static void setCurrentLanguage(String value) {
        // Maps a code to a language, for example "2" gives ENGLISH; any unknown code falls back to
        // Chinese. A null value throws NullPointerException, because a switch on a String calls
        // hashCode.
        switch (value) {
            case "0":
                currentLanguage = MLanguages.CHINESE;
                break;
            case "1":
                currentLanguage = MLanguages.TRADCHINESE;
                break;
            case "2":
                currentLanguage = MLanguages.ENGLISH;
                break;
            case "3":
                currentLanguage = MLanguages.OTHER;
                break;
            default:
                currentLanguage = MLanguages.CHINESE;
                break;
        }
    }

    /**
     * 获取当前语言
     **/
    public static MLanguages getCurrentLanguage() {
        return currentLanguage;
    }


}
