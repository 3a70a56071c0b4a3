/*
 * Downloads offline tables for one user. start reads the local table index, refreshing it first
 * when manual, and drops whitelisted tables once today's on-demand names are delivered. It hands
 * the remaining tables to an OfflineTaskPool, whose completion saves the TrueTimeService time
 * under a per-user preference key. retryInPool re-runs the pool's failed tables through the same
 * pool, while retryBlockedDirect calls updateOfflineData one table at a time on a worker thread
 * and records its progress in OfflineRetryState. The starting flag and the pool's in-flight check
 * keep these entry points from overlapping, and callbacks are posted to the main thread.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

import com.ixrenix.apaas.engine.persistence.Util
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineDataOperator
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineObjectIndex
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineWhitelist
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception.OfflineListRefreshException
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception.OfflineTaskException
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster

/**
 * 离线数据更新器
 */
class OfflineTaskDownloader(
    private val sqLiteMaster: SQLiteMaster,
    userUniqueId: String
) {
    private val OFFLINE_OBJECT_TIMESTAMP_KEY = "OfflineObjectTimeStamp"
    private val offlineTaskPool = OfflineTaskPool()
    private val taskGroup = BizTaskGroup()
    /**
     * Appending the user id gives each user a separate last-download stamp.
     */
    private val offlineObjectSharePreKey = OFFLINE_OBJECT_TIMESTAMP_KEY + userUniqueId

    /**
     * Stored on the pool, so pool events and the downloader's own events reach one listener.
     */
    var callback: OfflineTaskCallback?
        get() = offlineTaskPool.callback
        set(value) {
            offlineTaskPool.callback = value
        }

    @Volatile
    private var starting = false

    /** 取消所有任务  */
    fun cancel() {
        offlineTaskPool.cancel()
        // The group is shared by every updateOfflineData call, so cancelling it affects both pool
        // and direct downloads.
        taskGroup.cancelAll()
    }

    /**
     * @param isCheck 是否根据时间戳来判断是否需要更新
     * @param manual  手动更新：先刷离线清单，再更新数据
     */
    fun start(isCheck: Boolean, manual: Boolean = false) {
        // With isCheck set, a run already stamped today returns before any work is done.
        if (isCheck && !isNeedInitOrUpdate()) return
        // 已在执行（防重入）
        if (starting || offlineTaskPool.hasInFlight()) return
        // Set on the calling thread before the worker starts, so a second call made meanwhile is
        // rejected; finally clears it even on failure.
        starting = true
        Dispatcher.thread {
            try {
                // Reset before use because cancel() calls cancelAll on this group.
                taskGroup.reset()
                Dispatcher.main { callback?.downloadPrepare() }

                // 手动更新先刷离线清单；否则直接用本地清单
                if (manual) {
                    try {
                        OfflineDataOperator.updateOfflineDataListIndex(taskGroup, sqLiteMaster)
                    } catch (e: Exception) {
                        // 清单刷新失败单独包装，与数据下载失败区分
                        throw OfflineListRefreshException(e)
                    }
                }
                // Read after the optional refresh, so a manual run downloads against the refreshed
                // index.
                val list = OfflineDataOperator.selectOfflineDataListIndex(sqLiteMaster)
                    .let {
                        // 当天已下发按需表名时，跳过白名单中的表
                        if (OfflineDataOperator.isIndexTablenameDeliveredToday()) it.filter { idx -> !OfflineWhitelist.contains(idx.tableName) } else it
                    }
                when {
                    // If every table is whitelisted, for example, nothing is queued, the stamp is
                    // saved here and downloadFinish gets an empty list.
                    list.isEmpty() -> {
                        // 无需下载的表：视为完成，记录今天的时间戳
                        Util.saveToSharePreference(
                            offlineObjectSharePreKey,
                            TrueTimeService.getTrueTime()
                        )
                        Dispatcher.main { callback?.downloadFinish(emptyList()) }
                    }
                    else -> addBatch(list)
                }
            } catch (e: OfflineListRefreshException) {
                e.printStackTrace()
                Dispatcher.main { callback?.downloadException(e) }
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main { callback?.downloadException(OfflineTaskException(e)) }
            } finally {
                starting = false
            }
        }
    }

    /**
     * 池内重试：走通用 [offlineTaskPool] 重试上一轮下载失败的表，无失败则不做任何事。
     * 回调用池的 callback。
     */
    fun retryInPool() {
        // 已在执行（防重入）
        if (starting || offlineTaskPool.hasInFlight()) return
        // A null fallback means only the pool's previous failures are retried.
        val list = retryCandidates(null)
        // Checked before starting is set, so an empty result leaves no flag to clear.
        if (list.isEmpty()) return
        starting = true
        Dispatcher.thread {
            try {
                taskGroup.reset()
                Dispatcher.main { callback?.downloadPrepare() }
                addBatch(list)
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main { callback?.downloadException(OfflineTaskException(e)) }
            } finally {
                starting = false
            }
        }
    }

    /**
     * 直连重试：不经过通用下载池，逐表直接调用 [OfflineDataOperator.updateOfflineData]
     * 重试失败的表（无失败记录时按 blocked 表重试），进度与结果记录在 [OfflineRetryState]。
     */
    fun retryBlockedDirect(blockedTables: Set<String>) {
        // 通用池被占用或正在启动时不重试
        if (starting || offlineTaskPool.hasInFlight()) return
        // 优先重试上一轮失败的表；没有时按 blocked 表重试
        val hadFailed = offlineTaskPool.failedIndexs().isNotEmpty()
        val list = retryCandidates(blockedTables)
        if (list.isEmpty()) {
            // 无可重试的表：结束重试状态
            OfflineRetryState.finish(blockedTables)
            return
        }
        starting = true
        Dispatcher.thread {
            // Starts as the whole list, so if an exception occurs before the filter, every
            // candidate is reported as failed.
            var failedList: List<OfflineObjectIndex> = list
            try {
                taskGroup.reset()
                // 进度态：记录正在重试的表
                val tables = list.map { it.tableName }.toSet()
                OfflineRetryState.markRetrying(tables)
                val fails = mutableSetOf<String>()
                // Runs one table after another; each exception is caught and recorded, so the
                // later tables still run.
                list.forEach { index ->
                    try {
                        val params = mutableMapOf<String, String>()
                        params["lasttimestamp"] = index.serverTimestamp
                        params["objectcode"] = index.objectCode
                        OfflineDataOperator.updateOfflineData(taskGroup, sqLiteMaster, params)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        fails.add(index.tableName)
                    }
                }
                // 结果态：记录失败的表
                OfflineRetryState.finish(fails)
                // 从池的失败记录中清除已成功的表
                offlineTaskPool.clearFailedTables(tables - fails)
                // 回调只带本轮重试仍失败的表
                failedList = list.filter { fails.contains(it.tableName) }
                Dispatcher.main { callback?.downloadFinish(failedList) }
                // 上一轮失败的表全部重试成功：记录今天的时间戳
                if (fails.isEmpty() && hadFailed) {
                    Util.saveToSharePreference(offlineObjectSharePreKey, TrueTimeService.getTrueTime())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // 异常时把 blocked 表都记为失败，避免进度态卡住
                OfflineRetryState.finish(blockedTables)
                Dispatcher.main { callback?.downloadFinish(failedList) }
            } finally {
                starting = false
            }
        }
    }

    /**
     * 重试候选表：优先取通用池中上一轮失败的表；没有时从本地清单中按 fallbackTables 筛选。
     */
    private fun retryCandidates(fallbackTables: Set<String>?): List<OfflineObjectIndex> {
        // Pool failures take priority even when fallbackTables is given.
        val failedIndexs = offlineTaskPool.failedIndexs()
        if (failedIndexs.isNotEmpty()) return failedIndexs
        if (fallbackTables.isNullOrEmpty()) return emptyList()
        return try {
            OfflineDataOperator.selectOfflineDataListIndex(sqLiteMaster)
                .filter { it.tableName in fallbackTables }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /** 用通用离线池下载一批指定表，完成后记录时间戳。 */
    private fun addBatch(indexs: List<OfflineObjectIndex>) {
        // Each pool task downloads one table from its server timestamp and object code; completion
        // saves the day's stamp.
        offlineTaskPool.addIndexs(indexs, object : OfflineTaskPool.Run {
            override fun start(task: OfflineTask) {
                val params = mutableMapOf<String, String>()
                params["lasttimestamp"] = task.index.serverTimestamp
                params["objectcode"] = task.index.objectCode
                OfflineDataOperator.updateOfflineData(taskGroup, sqLiteMaster, params)
            }

            override fun completion() {
                Util.saveToSharePreference(offlineObjectSharePreKey, TrueTimeService.getTrueTime())
            }
        })
    }

    /** 当前通用下载池快照。 */
    fun snapshot(): OfflineTaskSnapshot = offlineTaskPool.snapshot()

    /** 判断当天是否还需要执行离线初始化或更新  */
    fun isNeedInitOrUpdate(): Boolean {
        val offlineObjectSP =
            Util.getValueByKeyFromSharePreference(offlineObjectSharePreKey, "0")
        // A stamp that was never saved reads as the default "0" and needs an update.
        return if (offlineObjectSP == "" || offlineObjectSP == "0") true
        else {
            try {
                // Compares calendar dates in yMd form, so a stamp from late the previous day still
                // triggers an update; a value that cannot be parsed reaches the catch and also
                // returns true.
                val sharePreDate = offlineObjectSP!!.formatTimestamp(DateFormat.yMd)
                val needInit =
                    sharePreDate != TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd)
                needInit
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        }
    }
}
