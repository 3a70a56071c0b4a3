/*
 * Single-method callback that receives a Boolean result; being a fun interface, a lambda can
 * implement it.
 */
package com.ixrenix.apaas.base.component.bizuiengine

fun interface EventCompletionCallback {
    fun handler(result: Boolean)
}
