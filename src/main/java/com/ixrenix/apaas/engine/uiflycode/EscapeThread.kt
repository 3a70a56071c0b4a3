/*
 * Runs a handler through Dispatcher.thread with an optional thread-local value that the handler
 * can read through localValue. It also lets an operation ask its Callback to re-enter the UI fly
 * code thread.
 */
package com.ixrenix.apaas.engine.uiflycode

import com.ixrenix.apaas.utils.Dispatcher

class EscapeThread(val op: UIFlyCodeOperation, val callback: Callback) {

    companion object {

        // 线程局部变量，在 run 执行 handler 期间设置
        private val threadLocal = ThreadLocal<Any>()

        val localValue get() = threadLocal.get()

        /**
         * Exceptions from handler are printed, not rethrown. The value is removed in finally only
         * when it was set, so the thread does not keep it after the handler ends.
         */
        fun run(localValue: Any?, handler: () -> Unit) {
            Dispatcher.thread {
                try {
                    localValue?.let { threadLocal.set(it) }
                    handler()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    localValue?.let { threadLocal.remove() }
                }
            }
        }
    }

    fun reenterUIFlyCodeThread(callback: UIFlyCodeThreadCallback) {
        this.callback.reenterUIFlyCodeThread(op, callback)
    }

    interface Callback {
        fun reenterUIFlyCodeThread(op: UIFlyCodeOperation, callback: UIFlyCodeThreadCallback)
    }
}
