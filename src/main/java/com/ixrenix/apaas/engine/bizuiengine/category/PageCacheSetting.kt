/*
 * Wraps a CacheBean. It exposes the enable flag as a boolean and passes the key rules and submit
 * events through unchanged.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.bizuiengine.bean.CacheBean

class PageCacheSetting(private val cacheBean: CacheBean) {

    val isEnable:Boolean get(){
        // Only the exact string "1" enables caching; any other value gives false.
        return if (this.cacheBean.enable == "1") {
            true
        } else {
            false
        }
    }

    val keys:Array<String> get(){
        return this.cacheBean.keys
    }

    val submitEvents:Array<String> get(){
        return this.cacheBean.submitEvents
    }
}
