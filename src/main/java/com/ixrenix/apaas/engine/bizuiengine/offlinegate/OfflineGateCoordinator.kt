/*
 * Entry points that run the offline gate for a page or for a bare table set and report the outcome
 * through a callback. Both resolve pending tables from the business database and
 * OfflineTaskDownloader.snapshot via OfflinePendingSet.resolve inside the block given to
 * Dispatcher.thread, then deliver through Dispatcher.main. The callback gets null for pass, a
 * disabled gate, a missing database or any exception, and otherwise the non-empty set of blocking
 * tables.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.persistence.EnginePersistence
import com.ixrenix.apaas.engine.persistence.OfflineTaskDownloader
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineDataOperator
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflinePendingSet
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineRetryState
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.Dispatcher
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic

/**
 * 离线门禁：P∩D 计算、静态摘要缓存、开关读取与协调入口。
 */
object OfflineGateCoordinator {

    /**
     * Summaries keyed by page code; once stored, later PageBeans for that code are ignored until
     * clearSummaryCache runs.
     */
    private val summaryCache = ConcurrentHashMap<String, OfflineActionSummary>()

    /** 清空页面摘要缓存。 */
    @JvmStatic
    fun clearSummaryCache() {
        if (summaryCache.isNotEmpty()) {
            summaryCache.clear()
        }
    }

    /**
     * False when there is no last-login enterprise info or its offlinebgload is not true.
     */
    fun isEnabled(): Boolean =
        UserInfoDB.getLastLoginEntInfo()?.offlinebgload == true

    /**
     * 在调用线程上同步采样当前离线状态；业务库不可用时返回 null。
     */
    @Throws(Exception::class)
    fun currentState(): OfflineGateSample? {
        val db = EnginePersistence.getBizDB() ?: return null
        val extra = OfflineTaskDownloader.snapshot()
        val pending = OfflinePendingSet.resolve(
            OfflineDataOperator.selectOfflineDataListIndex(db),
            extra
        )
        return OfflineGateSample(extra, pending, OfflineRetryState.failed)
    }

    /** 仅按表名求交。 */
    fun evaluateTables(
        tables: Set<String>,
        onResult: (Set<String>?) -> Unit
    ) {
        // A disabled gate or an empty table set answers null at once, on the caller's thread.
        if (!isEnabled() || tables.isEmpty()) {
            onResult(null)
            return
        }
        Dispatcher.thread {
            val blocked = try {
                // The labeled return leaves the thread block right after scheduling
                // onResult(null), so the delivery at the end is skipped and the callback runs
                // once.
                val db = EnginePersistence.getBizDB() ?: return@thread Dispatcher.main {
                    onResult(null)
                }
                val pending = OfflinePendingSet.resolve(
                    OfflineDataOperator.selectOfflineDataListIndex(db),
                    OfflineTaskDownloader.snapshot()
                )
                OfflineGate.blockedTables(tables, pending).ifEmpty { null }
            } catch (e: Exception) {
                null
            }
            Dispatcher.main { onResult(blocked) }
        }
    }

    fun evaluate(
        pageCode: String,
        pageBean: PageBean,
        onResult: (Set<String>?) -> Unit
    ) {
        if (!isEnabled()) {
            onResult(null)
            return
        }
        Dispatcher.thread {
            val blocked = try {
                val summary = summaryCache.getOrPut(pageCode) { OfflineActionSummaryReader.read(pageBean) }
                val db = EnginePersistence.getBizDB() ?: return@thread Dispatcher.main {
                    onResult(null)
                }
                val pending = OfflinePendingSet.resolve(
                    OfflineDataOperator.selectOfflineDataListIndex(db),
                    OfflineTaskDownloader.snapshot()
                )
                // decide returns Pass or Blocked; Pass maps to null here.
                val result = OfflineGate.decide(summary, pending, OfflineBizLogicSourceImpl)
                (result as? OfflineGateResult.Blocked)?.dependencyTables
            } catch (e: Exception) {
                null
            }
            Dispatcher.main { onResult(blocked) }
        }
    }
}
