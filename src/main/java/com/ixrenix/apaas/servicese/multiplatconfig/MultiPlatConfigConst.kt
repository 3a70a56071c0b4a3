/*
 * Holds the on/off switch for multi-enterprise configuration in local preferences and seeds it
 * from factory settings. initMultiPlatConfigIPPort copies the factory flag into preferences. When
 * that flag is "1", it also hands MultiPlatConfig a comma-separated proxy list, preferring the
 * locally saved list over the factory default. isEnableMultiPlatConfig then gates
 * refreshMultiPlatConfig.
 */
package com.ixrenix.apaas.servicese.multiplatconfig

import com.ixrenix.apaas.servicese.FactorySetting
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPHelper

object MultiPlatConfigConst {
    /**
     * 是否开启多企业配置
     */
    const val PROXY_ENABLE = "multiplat_proxy_enable"
    const val PROXY_IP = "multiplat_proxy_ip"
    const val DEFAULT = "default"
    const val DEFAULT_PROXT_IP = "multiplat_default_proxy_ip"
    // 使用是否开启多企业配置
    fun isEnableMultiPlatConfig(): Boolean {
        // Only the exact string "1" enables the feature; a missing value defaults to "0".
        var enable = SPHelper.getString(ApplicationContext.getContext(), DEFAULT, PROXY_ENABLE, "0")
        if (enable == "1") {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 根据出厂设置初始化多企业配置及代理地址
     */
    fun initMultiPlatConfigIPPort(){
        var ctx = ApplicationContext.getContext()
        var proxy_enable = FactorySetting.get(PROXY_ENABLE)
        if (proxy_enable=="1") {
            // 开启多企业配置
            SPHelper.putString(ctx,DEFAULT ,PROXY_ENABLE, "1")
            // 默认使用本地设置IP，未设置时使用出厂默认地址
            var proxy_ips = SPHelper.getString(ctx, DEFAULT, PROXY_IP
                , FactorySetting.get(DEFAULT_PROXT_IP))
            // Touching MultiPlatConfig here first runs its init load, then appends any addresses
            // it does not already hold.
            MultiPlatConfig.setAddress(proxy_ips!!.split(","))
        }else{
            // 关闭多企业配置
            SPHelper.putString(ctx,DEFAULT ,PROXY_ENABLE, "0")
        }
    }
}
