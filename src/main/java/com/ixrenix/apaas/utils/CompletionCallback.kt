/*
 * Receives an asynchronous result. Unless it is overridden, failHandler only prints the
 * exception's stack trace.
 */
package com.ixrenix.apaas.utils

interface CompletionCallback<T> {
    fun successHandler(result:T)
    fun failHandler(e:Exception) {
        e.printStackTrace()
    }
}
