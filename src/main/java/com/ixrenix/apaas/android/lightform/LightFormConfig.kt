/*
 * Stores one boolean setting for the light form in the "userinfo" shared preferences under the key
 * "x5_core_download_setting". Each read goes to SPUtils with false as the default, and each write
 * stores the value directly.
 */
package com.ixrenix.apaas.android.lightform

import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils

/**
 * 减负表单使用，设置管理
 * */
object LightFormConfig {
    /**
     * 是否忽略已下载的内核
     * */
    var isIgnoreDownloadedCore: Boolean
        get() = SPUtils.getBoolean(
            ApplicationContext.getContext(),
            "userinfo",
            "x5_core_download_setting",
            false
        )
        set(value) {
            // Every assignment writes through at once; nothing is cached in this object.
            SPUtils.putBoolean(
                ApplicationContext.getContext(),
                "userinfo",
                "x5_core_download_setting",
                value
            )
        }
}
