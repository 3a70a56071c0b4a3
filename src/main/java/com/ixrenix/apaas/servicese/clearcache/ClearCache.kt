/*
 * Holds registered clear steps and runs them in registration order through Dispatcher.thread, then
 * calls completion through Dispatcher.main.
 */
package com.ixrenix.apaas.servicese.clearcache

import com.ixrenix.apaas.utils.Dispatcher

object ClearCache {
    private val task: MutableList<Clear> = mutableListOf()

    internal fun register(clear: Clear) {
        task.add(clear)
    }

    fun flush(completion: () -> Unit) {
        Dispatcher.thread {
            for (clear in task) {
                // A failing step is logged and skipped, so later steps and completion still run.
                try {
                    clear.run()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Dispatcher.main {
                completion()
            }
        }
    }
}
