/*
 * Returns a coroutine block that calls the logout completion handler each time it runs.
 */
package com.ixrenix.apaas.servicese.loginmodule

import kotlinx.coroutines.CoroutineScope

internal fun logoutComplete(completionHandler: () -> Unit): suspend CoroutineScope.() -> Unit = {
    completionHandler()
}
