/*
 * Keeps the app's current display language in a static field that is loaded lazily on first read.
 * A value saved under SHARE_PRE_KEY wins. Without one, the first system locale decides, and
 * simplified Chinese is the fallback for anything unrecognized. setCurrentLanguage changes only
 * the in-memory value and does not save it.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage;

import android.os.LocaleList;

import com.ixrenix.apaas.engine.persistence.Util;
import com.ixrenix.apaas.engine.persistence.multilanguage.Internal.MLanguages;

import java.util.Locale;

public class LanguageConfig {

    public static final String MLT_RESOURCE_KEY = "chinese";
    public static final String MLT_RESOURCE_CODE = "800000221122000001";

    /**
     * Its stored value uses the same codes "0" to "3" that setCurrentLanguage accepts.
     */
    public static final String SHARE_PRE_KEY = "sdk_current_set_language";
    //保存当前设置的语言
    private static MLanguages currentLanguage;

    /**
     * 手动设置语言
     * 0:简体中文
     * 1:繁体中文
     * 2:英文
     * 3:其他
     */
    public static void setCurrentLanguage(String config) {

        switch (config) {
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
                // Any other code, such as "4", falls back to simplified Chinese.
                currentLanguage = MLanguages.CHINESE;
                break;
        }

    }

    /**
     * @return 当前语言的配置
     */
    public static MLanguages getCurrentLanguage() {
        if (currentLanguage == null) {
            // Loads only while nothing is held, so once a language is set, later reads do not
            // consult the preference again.
            load();
        }
        return currentLanguage;
    }

    /**
     * 从配置中加载语言
     * 0:简体中文
     * 1:繁体中文
     * 2:英文
     * 3:其他
     */
    public static void load() {

        String config = Util.getValueByKeyFromSharePreference(SHARE_PRE_KEY, "");
        if (config != null && !config.equals("")) {
            setCurrentLanguage(config);
        } else {
            //判断当前手机语言,并适应当前手机语言
            Locale systemLocale = getSystemLocale();
            switch (systemLocale.getLanguage()) {
                case "en":
                    currentLanguage = MLanguages.ENGLISH;
                    break;
                case "zh":
                    // Chinese with country CN maps to simplified; any other zh locale, e.g. zh_TW
                    // or zh_HK, maps to traditional.
                    if ("CN".equals(systemLocale.getCountry())) {
                        currentLanguage = MLanguages.CHINESE;
                    } else {
                        currentLanguage = MLanguages.TRADCHINESE;
                    }
                    break;
                default:
                    // Languages other than English and Chinese default to simplified Chinese, so
                    // OTHER is reached only through a saved or set code "3".
                    currentLanguage = MLanguages.CHINESE;
                    break;
            }
        }


    }

    /**
     * 获取系统语言
     */
    public static Locale getSystemLocale() {

        Locale locale = Locale.CHINA;

        // The first locale of the device's default list is used; Locale.CHINA applies only when
        // that list is empty.
        if (!LocaleList.getDefault().isEmpty()) {
            locale = LocaleList.getDefault().get(0);
        }

        return locale;
    }

}
