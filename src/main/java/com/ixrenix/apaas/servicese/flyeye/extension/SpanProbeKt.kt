/*
 * Creates spans only while Config.isEnable is true and keeps per-thread stacks of active spans in
 * a map keyed by thread name, guarded by lockObject. makeThreadLocalSpan reads the top of the
 * current thread's stack and builds a child span from its nextSpan, or starts a new trace when
 * there is none. Callers push a span to make it the current parent and pop it when done. One pop
 * removes the top of a named thread's stack, and the other removes the given span from every stack
 * that holds it; both drop stacks that become empty.
 */
@file:JvmName("SpanProbeKt")

package com.ixrenix.apaas.servicese.flyeye.extension

import com.ixrenix.apaas.flylog.Config
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam
import java.util.Stack

internal val lockObject = Any()

// Stacks of active spans, keyed by thread name
internal val store = hashMapOf<String, Stack<com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe>>()

fun FlyEye.makeSpan(name: String, traceParam: TraceParam): com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe? {
    if (!Config.isEnable) return null
    return com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe(name, traceParam)
}

fun FlyEye.makeSpan(name: String, traceId: String = FlyEye.radomId()): com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe? {
    if (!Config.isEnable) return null
    return com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe(name, traceId, "")
}

fun FlyEye.makeThreadLocalSpan(name: String): com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe? {
    if (!Config.isEnable) return null
    val threadLocal = SpanProbe.getThreadLocal()
    if (threadLocal != null) {
        return makeSpan(name, threadLocal.nextSpan())
    }
    return makeSpan(name)
}

fun com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe.printStackTraceAndLog(e: Exception): com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe {
    // The map starts with the span's trace and span ids, and any attribute with the same key then
    // overwrites them.
    val contextInfo = mutableMapOf<String, Any>(
        "traceid" to traceId,
        "spanid" to spanId
    )
    contextInfo.putAll(allAttributes())
    e.printStackTraceAndLog(contextInfo)
    // The exception is also recorded on the span and the span is marked as errored, so the
    // returned span can be chained.
    recordException(e).setErrorStatus()
    return this
}

@JvmOverloads
fun com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe.pushThreadLocal(threadName: String = Thread.currentThread().name): com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe {
    synchronized(lockObject) {
        val stack =
            store[threadName] ?: Stack<com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe>().also {
                store[threadName] = it
            }
        stack.push(this)
        return this
    }
}

/**
 * Pops whatever span is on top of the named thread's stack; it does not check that this is the
 * receiver.
 */
fun com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe.popThreadLocal(threadName: String = Thread.currentThread().name) {
    synchronized(lockObject) {
        try {
            val stack = store[threadName] ?: return
            stack.pop()
            if (stack.size <= 0) {
                store.remove(threadName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Searches the stacks of all threads, because the span may have been pushed under another thread
 * name; Stack.remove drops only the first matching entry in each stack.
 */
fun com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe.popThreadLocal(): com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe {
    synchronized(lockObject) {
        try {
            val keys = mutableSetOf<String>()
            store.forEach {
                if (it.value.contains(this)) {
                    it.value.remove(this)
                    keys.add(it.key)
                }
            }
            // Empty stacks are removed after the scan, not during it, so the map is not changed
            // while it is being iterated.
            keys.forEach {
                if (store[it]?.size ?: return@forEach <= 0) {
                    store.remove(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return this
}
