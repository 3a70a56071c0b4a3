/*
 * A "pagecache" trace event that records the cache key and the cached rows for a page, after the
 * base group and page properties.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace

class PageCacheProbe(groupId: String, pageCode: String, pageName: String, val cacheKey: String, val cache: List<Map<String, Any>>) :
    PageProbe(groupId, pageCode, pageName) {
    override val type: String
        get() = "pagecache"

    override fun getProperties(): Map<String, Any?>
        {
            return super.getProperties().toMutableMap().apply {
                put("cachekey", cacheKey)
                put("cache", cache)
            }
        }
}
