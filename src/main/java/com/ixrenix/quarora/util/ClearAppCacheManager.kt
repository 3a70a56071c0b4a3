/*
 * Provides cache-clearing entry points. The WebView cache is cleared through WebViewCacheManager
 * using the application context, and the SPU database cache and stored URL are cleared through
 * SpuCoreControll.
 */
package com.ixrenix.quarora.util

import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

/**
 * 轻应用清除缓存方法管理类
 * 提供清除 WebView 缓存、清空 SPU 本地数据库缓存、清空 SMART 报表地址的功能。
 */
object ClearAppCacheManager {
    @JvmStatic
    fun clearWebViewLocalCache(){
        try {
            // Only exceptions thrown while scheduling are caught here, because the clearing work
            // itself is posted and logs its own failures.
            WebViewCacheManager.clearWebViewCache(ApplicationContext.getContext().applicationContext)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun clearSpuLocalCache(){
        SpuCoreControll.clearCacheFormDB()
    }

    fun clearSpuSmartCenterURL(){
        SpuCoreControll.clearUrl()
    }
}
