package com.ixrenix.quarora.aiphoto.remote

import android.content.Context
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

fun Context.lifecycleScopeLaunch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
    val activity = this as? ComponentActivity
    val lifecycle = activity?.lifecycle
    val lifecycleScope = activity?.lifecycleScope
    if (lifecycleScope == null) {
        // Non-ComponentActivity contexts get a scope bound to no lifecycle.
        return CoroutineScope(context).launch { block() }
    }
    // Block runs only while at least STARTED and suspends when the page stops.
    return lifecycleScope.launchWhenStarted {
        try {
            withContext(context) {
                block()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // On destroy, also cancel the Job in the passed context, if any.
            if (lifecycle?.currentState == Lifecycle.State.DESTROYED) {
                context.cancel()
                Log.e("jbjb", "页面关闭 [${Thread.currentThread().name}]")
            }
        }
    }
}

/**
 * Contexts without a lifecycle count as destroyed.
 */
fun Context.isDestroy(): Boolean {
    val activity = this as? ComponentActivity
    val lifecycle = activity?.lifecycle
    if (lifecycle == null) {
        return true
    }
    return lifecycle.currentState == Lifecycle.State.DESTROYED
}
