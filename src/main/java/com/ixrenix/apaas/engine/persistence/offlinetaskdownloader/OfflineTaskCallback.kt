package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineObjectIndex

/**
 * The downloader posts prepare, finish and exception through Dispatcher.main; downloadFinish gets
 * an empty list when nothing needed downloading.
 */
interface OfflineTaskCallback {
    /** 准备下载  */
    fun downloadPrepare()

    /** 开始下载  */
    fun downloadStart()

    /** 下载进度  */
    fun downloadProgress(current: Int, total: Int)

    /**
     * 并发任务进度回调
     *
     * @param taskName  当前任务名
     * @param failCount 失败个数
     * @param current   当前进度
     * @param total     总任务个数
     */
    fun downloadStatus(taskName: String, failCount: Int, current: Int, total: Int)

    /** 下载完成  */
    fun downloadFinish(failIndexs: List<OfflineObjectIndex>)

    /** 任务执行异常  */
    fun downloadException(e: Exception)
}
