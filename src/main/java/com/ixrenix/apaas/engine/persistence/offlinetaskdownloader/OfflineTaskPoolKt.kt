/*
 * Holds pure helpers for OfflineTaskPool. They group a task list into table-name sets by status
 * and decide whether a finishing worker still belongs to the current, uncancelled batch.
 */
@file:JvmName("OfflineTaskPoolKt")

package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

/**
 * 按状态收集任务的非空表名集合。
 */
private fun bucket(list: List<OfflineTask>, status: OfflineTask.Status): Set<String> {
    return list.asSequence()
        .filter { it.status == status }
        .map { it.index.tableName }
        .filter { it.isNotEmpty() }
        .toSet()
}

fun buildSnapshot(tasks: List<OfflineTask>): OfflineTaskSnapshot {
    return OfflineTaskSnapshot(
        working = bucket(tasks, OfflineTask.Status.WORKING),
        waiting = bucket(tasks, OfflineTask.Status.WAITING),
        fail = bucket(tasks, OfflineTask.Status.FAIL)
    )
}

/** 本次完成回调是否应由最新 batch 处理并触发 completion。 */
fun isFinishOwner(myBatch: Int, currentBatch: Int, canceled: Boolean): Boolean {
    return myBatch == currentBatch && !canceled
}
