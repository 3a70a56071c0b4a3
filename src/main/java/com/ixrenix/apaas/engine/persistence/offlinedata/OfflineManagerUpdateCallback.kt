package com.ixrenix.apaas.engine.persistence.offlinedata

/**
 * 更新进度回调
 */
interface OfflineManagerUpdateCallback {

    /** 更新进度 */
    fun updateProgress(current: Int, total: Int)

    /** 更新进度完成回调
     * @param exception 不为空时表示更新失败
     */
    fun updateProgressFinished(exception: Exception?)
}
