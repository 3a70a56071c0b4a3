/*
 * Lets JavaScript bridge subclasses run work only while the callback still has an activity. If
 * callback.activity is null, both entry points return without running the block. current runs the
 * block on the main thread and returns its result to the caller, even when the caller is on
 * another thread. thread hands the block to Dispatcher.thread. When called off the main thread,
 * current posts the block with Dispatcher.main and then blocks on the shared semaphore until the
 * block releases it.
 */
package com.ixrenix.apaas.servicese.webbrowser.jsbridge

import android.app.Activity
import com.ixrenix.apaas.utils.Dispatcher
import java.util.concurrent.Semaphore

abstract class JSBridge(val callback:Callback) {
    interface Callback {
        val activity:Activity?
        fun evaluateJSCallback(js:String)
    }
    fun<T> current(action:()->T?):T? {
        val _act = callback.activity
        if (_act == null) {
            return null
        }
        return Scope.current(action = action)
    }
    fun thread(action:()->Unit) {
        val _act = callback.activity
        if (_act == null) {
            return
        }
        return Scope.thread(action=action)
    }
    private object Scope {
        /**
         * The semaphore starts with zero permits, so acquire waits until a posted block calls
         * release.
         */
        private val semaphore = Semaphore(0)
        fun<T> current(action:()->T?):T? {
            var result:T? = null
            if (Dispatcher.isMainThread()) {
                try {
                    result = action()
                } catch (e:Exception) {
                    e.printStackTrace()
                }
            } else {
                Dispatcher.main {
                    try {
                        result = action()
                    } catch (e:Exception) {
                        e.printStackTrace()
                    } finally {
                        // Releasing in finally wakes the waiting caller even when action throws.
                        // In that case result stays null and the caller gets null.
                        semaphore.release()
                    }
                }
                semaphore.acquire()
            }
            return result
        }
        fun thread(action:()->Unit) {
            Dispatcher.thread(action = action)
        }
    }
}
