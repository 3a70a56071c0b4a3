/*
 * Returns a coroutine block that calls the completion handler each time it runs.
 */
package com.ixrenix.apaas.servicese.loginmodule

import kotlinx.coroutines.CoroutineScope

internal fun entLoginComplete(completionHandler: () -> Unit): suspend CoroutineScope.() -> Unit = {
    completionHandler()
}
