package com.ixrenix.apaas.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Runs blocks on the main thread or on a background pool.
 */
class Dispatcher {
    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        private val pool = Executors.newCachedThreadPool()

        fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

        fun main(action: () -> Unit) {
            mainHandler.post(action)
        }

        fun mainIfNeed(action: () -> Unit) {
            if (isMainThread()) action() else main(action)
        }

        fun mainDelay(delayMillis: Long, action: () -> Unit) {
            mainHandler.postDelayed(action, delayMillis)
        }

        fun thread(action: () -> Unit) {
            pool.execute(action)
        }

        fun threadIfNeed(action: () -> Unit) {
            if (isMainThread()) thread(action) else action()
        }

        /** Runs action on the background pool after delayMillis. */
        fun delay(delayMillis: Long, action: () -> Unit) {
            mainHandler.postDelayed({ thread(action) }, delayMillis)
        }
    }
}
