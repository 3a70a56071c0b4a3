/*
 * Runs a batch of per-table offline downloads on a two-thread pool and tracks each task's status
 * in a shared list guarded by this object's monitor. addIndexs replaces the list and queues every
 * task. Each worker moves its task from WAITING to WORKING and then to SUCCESS, FAIL or CANCELED
 * around a call to Run.start, then hands off to finishTask. finishTask fires the finish callback
 * once when nothing is waiting or working, and calls Run.completion only if no task failed.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineObjectIndex
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception.OfflineTaskCancelException
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception.OfflineTaskDownloadException
import com.ixrenix.apaas.servicese.exception.CancelException
import com.ixrenix.apaas.utils.Dispatcher
import java.util.concurrent.Executors

class OfflineTaskPool {

    /**
     * At most two Run.start calls execute at the same time, and any further tasks stay WAITING in
     * the executor queue.
     */
    private val threadPoolExecutor = Executors.newFixedThreadPool(2)

    /**
     * finishTask removes successful tasks, but failed and cancelled ones stay until the next
     * batch, cancel or clearFailedTables, which lets failedIndexs report failures.
     */
    private val tasks = mutableListOf<OfflineTask>()

    private var currentCallback: OfflineTaskCallback? = null

    var callback: OfflineTaskCallback?
        get() = currentCallback
        set(value) {
            // The setter writes through Dispatcher.mainIfNeed while the getter reads directly, and
            // the status helpers read callback inside their Dispatcher.main blocks.
            Dispatcher.mainIfNeed {
                currentCallback = value
            }
        }

    /** 每次 [addIndexs] 递增；旧 batch 的回调看到不一致后直接丢弃 */
    private var batchId = 0

    /** [cancel] 置位；清掉残留后被旧 batch 的 [finishTask] 识别丢弃 */
    private var canceled = false

    /** [completion] 只能触发一次 */
    private var finished = false

    private fun lock(closure: () -> Unit) {
        // synchronized is reentrant, so finishTask runs inside the worker's lock block without
        // deadlocking. While addIndexs holds the monitor to enqueue tasks, workers block on their
        // first lock until enqueuing ends.
        synchronized(this) { closure() }
    }

    /**
     * 取消当前所有任务；不影响正在执行的子任务，但下一次调度/结果会被 [finishTask] 判定为取消。
     */
    fun cancel() {
        lock {
            // Once canceled is set, every later finishTask of this batch returns early, so no
            // finish or completion callback fires for it.
            canceled = true
            // Marking the tasks before clearing them lets workers that still hold a reference see
            // isCanceled and throw instead of starting or reaching SUCCESS.
            tasks.forEach { it.status = OfflineTask.Status.CANCELED }
            tasks.clear()
        }
    }

    /** 是否还有 working / waiting */
    fun hasInFlight(): Boolean {
        var inFlight = false
        lock {
            inFlight = tasks.any { it.isWorking || it.isWaiting }
        }
        return inFlight
    }

    /** 当前状态快照 */
    fun snapshot(): OfflineTaskSnapshot {
        var snapshot = OfflineTaskSnapshot.EMPTY
        lock { snapshot = buildSnapshot(tasks) }
        return snapshot
    }

    /** 当前下载失败的表 */
    fun failedIndexs(): List<OfflineObjectIndex> {
        var failed = emptyList<OfflineObjectIndex>()
        lock {
            failed = tasks.filter { it.isFail }.map { it.index }
        }
        return failed
    }

    /** 只清除指定表的失败任务；其它表或运行中任务不受影响 */
    fun clearFailedTables(tables: Set<String>) {
        if (tables.isEmpty()) return
        lock {
            tasks.removeAll { it.isFail && it.index.tableName in tables }
        }
    }

    interface Run {
        @Throws(Exception::class)
        fun start(task: OfflineTask)
        fun completion()
    }

    /**
     * 加下载任务
     */
    fun addIndexs(indexs: List<OfflineObjectIndex>, startForEachTask: Run) {
        lock {
            // Incrementing batchId first makes workers left over from an earlier batch see a
            // different id in finishTask and return.
            val myBatch = ++batchId
            canceled = false
            finished = false

            tasks.clear()
            indexs.forEach { tasks.add(OfflineTask(it)) }

            // Every worker lambda of the batch captures these counters, so they are shared across
            // the batch and only changed under lock.
            var failCount = 0
            var current = 0
            val total = tasks.size
            offlineTaskDownloadStart()
            for (task in tasks) {
                task.status = OfflineTask.Status.WAITING // 入队前先标记为等待
                threadPoolExecutor.execute {
                    try {
                        lock { offlineTaskDownloadStatus(task.index.tableName, failCount, current, total) }
                        lock {
                            // Checking again under lock means a cancel between queueing and pickup
                            // skips Run.start entirely.
                            if (task.isCanceled) throw OfflineTaskCancelException()
                            task.status = OfflineTask.Status.WORKING
                        }
                        startForEachTask.start(task)
                        lock {
                            // A cancel that arrives while Run.start is running keeps the task from
                            // being counted as a success.
                            if (task.isCanceled) throw OfflineTaskCancelException()
                            task.status = OfflineTask.Status.SUCCESS
                            current++
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A CancelException marks the task CANCELED with no failure count and no
                        // exception callback, while any other exception is reported and counted as
                        // FAIL.
                        if (e is CancelException) {
                            lock { task.status = OfflineTask.Status.CANCELED }
                        } else {
                            offlineTaskDownloadException(OfflineTaskDownloadException(e))
                            lock {
                                task.status = OfflineTask.Status.FAIL
                                failCount++
                            }
                        }
                    } finally {
                        lock {
                            offlineTaskDownloadStatus(task.index.tableName, failCount, current, total)
                            finishTask(myBatch, task, startForEachTask)
                        }
                    }
                }
            }
        }
    }

    /**
     * 当任务完成时
     *
     * @param myBatch 本次回调所属 batch
     */
    private fun finishTask(
        myBatch: Int,
        task: OfflineTask,
        run: Run
    ) {
        // cancel 或新 batch 已启动时，任务回调直接丢弃。
        if (!isFinishOwner(myBatch, batchId, canceled)) return

        // Only SUCCESS tasks are removed here. FAIL and CANCELED tasks stay, and neither counts as
        // working or waiting. For example, with three tables where one fails, the last worker
        // finds only the failed task left, so downloadFinish receives that single index and
        // completion is skipped.
        val waitOrBusy = if (task.isSuccess) {
            tasks.remove(task)
            tasks.firstOrNull { it.isWorking || it.isWaiting }
        } else {
            tasks.firstOrNull { it.isWorking || it.isWaiting }
        }
        if (waitOrBusy == null || tasks.isEmpty()) {
            // finished keeps downloadFinish to once per batch even if more than one finishTask
            // call finds nothing waiting or working.
            if (finished) return
            finished = true
            val failIndexs = tasks.filter { it.isFail }.map { it.index }
            offlineTaskAllFinish(failIndexs)
            if (failIndexs.isEmpty()) {
                run.completion()
            }
        }
    }

    private fun offlineTaskDownloadStatus(taskName: String, failCount: Int, currentIndex: Int, total: Int) {
        Dispatcher.main {
            callback?.downloadStatus(
                taskName,
                failCount,
                currentIndex,
                total
            )
        }
    }

    private fun offlineTaskDownloadStart() {
        Dispatcher.main { callback?.downloadStart() }
    }

    private fun offlineTaskAllFinish(failIndexs: List<OfflineObjectIndex>) {
        Dispatcher.main { callback?.downloadFinish(failIndexs) }
    }

    private fun offlineTaskDownloadException(e: OfflineTaskDownloadException) {
        Dispatcher.main { callback?.downloadException(e) }
    }

}
