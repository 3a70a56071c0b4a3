/*
 * Process-wide Boolean flag kept in a companion object, wrapped in a WeakReference.
 */
package com.ixrenix.apaas.photolib.util

import java.lang.ref.WeakReference

@Deprecated("显示侧改读 WaterMark.albumFree，本标志仅作旧数据回退")
class WaterMarkAlbumFreeStoreUtil {
    companion object {
        var isWaterMarkAlbumFree = WeakReference(false)
    }
}
