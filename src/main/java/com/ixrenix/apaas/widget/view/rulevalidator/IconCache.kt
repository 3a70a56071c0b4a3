/*
 * Keeps icon bitmaps fetched from IconDataManager in one process-wide LRU cache of 64 entries, so
 * that a repeated request skips regeneration. Both lookups build their key through iconKey. The
 * origin lookup adds a prefix to its key so the two bitmap variants never collide.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import com.ixrenix.apaas.widget.manager.IconDataManager

internal object IconCache {
    /**
     * 图标缓存 (key: name#color#size#density)
     *
     * origin 版本与普通版本共用此缓存，key 前加 "origin#" 区分。
     */
    private val cache = LruCache<String, Bitmap>(64)

    fun getIcon(context: Context, name: String, color: Int, sizeDp: Int): Bitmap? {
        val key = iconKey(context, name, color, sizeDp)
        val cachedBitmap = cache.get(key)
        if (cachedBitmap != null) return cachedBitmap
        // A null result is never cached, so a missing icon is fetched again on every call.
        val result = IconDataManager.getIcon(context, name, color, sizeDp) ?: return null
        cache.put(key, result)
        return result
    }

    fun getIconOrigin(context: Context, name: String, color: Int, sizeDp: Int): Bitmap? {
        val key = "origin#" + iconKey(context, name, color, sizeDp)
        val cachedBitmap = cache.get(key)
        if (cachedBitmap != null) return cachedBitmap
        val result = IconDataManager.getIconOrigin(context, name, color, sizeDp, false) ?: return null
        cache.put(key, result)
        return result
    }

    private fun iconKey(context: Context, name: String, color: Int, sizeDp: Int): String {
        // Density is in the key, so the same 24dp icon on a 2.0 and a 3.0 display gets two
        // separate cached bitmaps.
        val density = context.resources.displayMetrics.density
        return "$name#$color#$sizeDp#$density"
    }
}
