/*
 * Forwards offline-task control (start, retry, cancel, status and snapshot) to the
 * offlineTaskDownloader of the current persistence instance. When no instance exists, each method
 * does nothing, returns false or returns OfflineTaskSnapshot.EMPTY, so callers never see an
 * exception from a missing setup. The callback is stored as a field on that instance's downloader,
 * so it has to be set again for any other instance.
 */
package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineTaskCallback
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineTaskSnapshot

/**
 * 离线任务下载门面
 */
object OfflineTaskDownloader {
    /**
     * 设置回调
     *
     * @param callback 回调
     */
    fun setCallback(callback: OfflineTaskCallback?) {
        if (EnginePersistence.enginePersistence == null) return
        // A null callback is assigned as given, which clears any earlier one.
        EnginePersistence.enginePersistence!!.offlineTaskDownloader.callback = callback
    }

    /**
     * 开始执行离线任务
     *
     * @param isCheck 是否是检验任务
     * @param manual 是否是手动启动
     */
    fun start(isCheck: Boolean, manual: Boolean = false) {
        if (EnginePersistence.enginePersistence == null) return
        // manual is a Kotlin default parameter without @JvmOverloads, so Java callers must pass
        // both arguments.
        EnginePersistence.enginePersistence!!.offlineTaskDownloader.start(isCheck, manual)
    }

    /**
     * 在线程池中重试任务
     */
    fun retryInPool() {
        if (EnginePersistence.enginePersistence == null) return
        EnginePersistence.enginePersistence!!.offlineTaskDownloader.retryInPool()
    }

    /**
     * 重试指定的离线表
     *
     * @param blockedTables blockedTables
     */
    fun retryBlockedDirect(blockedTables: Set<String>) {
        if (EnginePersistence.enginePersistence == null) return
        // The set of table names is passed through unchanged to the downloader.
        EnginePersistence.enginePersistence!!.offlineTaskDownloader.retryBlockedDirect(blockedTables)
    }

    /**
     * 取消本次离线任务
     */
    fun cancel() {
        if (EnginePersistence.enginePersistence == null) return
        EnginePersistence.enginePersistence!!.offlineTaskDownloader.cancel()
    }

    /**
     * 当前是否需要初始化或更新离线数据
     */
    fun isNeedInitOrUpdate(): Boolean {
        if (EnginePersistence.enginePersistence == null) return false
        return EnginePersistence.enginePersistence!!.offlineTaskDownloader.isNeedInitOrUpdate()
    }

    /**
     * 返回当前离线任务快照
     */
    fun snapshot(): OfflineTaskSnapshot {
        if (EnginePersistence.enginePersistence == null) return OfflineTaskSnapshot.EMPTY
        // Returns a fixed EMPTY snapshot rather than null, so callers always get a non-null value.
        return EnginePersistence.enginePersistence!!.offlineTaskDownloader.snapshot()
    }
}
