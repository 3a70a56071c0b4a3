/*
 * Runs a callback on a new task while keeping the task in a tag-keyed map, so cancelAll can reach
 * every task still running. Tasks are built by reflection from the first listed constructor of the
 * class and given this group. Once canceled, the group refuses new requests until reset. Map and
 * flag changes happen under the group's lock.
 */
package com.ixrenix.apaas.servicese.biztask

import kotlin.reflect.KClass

/**
 * 任务组
 */
class BizTaskGroup : BizTaskRequest {
    @Volatile
    private var isCanceled = false

    private val bizRequests: MutableMap<Int, BizTask> = mutableMapOf()

    fun reset() {
        synchronized(this) {
            isCanceled = false
            bizRequests.clear()
        }
    }

    private fun <T: BizTask> addOneTimeRequest(requestClass: KClass<T>): T? {
        synchronized(this) {
            return if (!isCanceled) {
                val task = requestClass.constructors.first().call(this)
                bizRequests[task.tag] = task
                task
            } else null
        }
    }

    override fun <T: BizTask, U> request(requestClass: KClass<T>, oneTimeOnly: (T) -> U): U {
        val task = addOneTimeRequest(requestClass) ?: throw BizTaskCancelException()

        var result: U? = null
        var err: Exception? = null
        try {
            result = oneTimeOnly(task)
        } catch (e: Exception) {
            err = e
        }

        synchronized(this) {
            bizRequests.remove(task.tag)
            // A task flagged canceled ends in a cancel exception, whatever the callback returned
            // or threw.
            if (task.isCanceled) {
                if (err != null && err is BizTaskCancelException) {
                    throw err
                } else {
                    throw BizTaskCancelException()
                }
            }
        }

        if (err != null) {
            throw err
        }

        // A null result is reported as a cancel.
        if (result == null) throw BizTaskCancelException()
        return result
    }

    fun cancelAll() {
        synchronized(this) {
            isCanceled = true
            for ((_, task) in bizRequests) {
                task.cancel()
            }
        }
    }
}
