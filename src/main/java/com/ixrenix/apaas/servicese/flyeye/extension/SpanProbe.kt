/*
 * Returns the top span of the calling thread's stack under lockObject, or null when that thread
 * has no stack or an empty one.
 */
package com.ixrenix.apaas.servicese.flyeye.extension

object SpanProbe {

    fun getThreadLocal(): com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe? {
        synchronized(lockObject) {
            return try {
                store[Thread.currentThread().name]?.peek()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
