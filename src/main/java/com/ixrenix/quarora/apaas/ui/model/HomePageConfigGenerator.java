/*
 * Returns the stored "appset" entry from the loaded user configuration as the home page
 * configuration string.
 */
package com.ixrenix.quarora.apaas.ui.model;

import com.ixrenix.apaas.android.login.userlogin.data.UserConfig;

/**
 * 获取登录信息的配置，如首页信息
 */

public class HomePageConfigGenerator {
    /**
     * 返回首页配置（appset）
     */
    public static String getHomePageConfig() {
        return UserConfig.load.loadUserConfig(null).stringForKey("appset");
    }

}
