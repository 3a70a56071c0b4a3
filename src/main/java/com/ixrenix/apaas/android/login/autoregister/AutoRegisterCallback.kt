/*
 * Callback contract reporting a typed success result or a failure code and message.
 */
package com.ixrenix.apaas.android.login.autoregister

interface AutoRegisterCallback<T> {
    fun success(result:T)
    fun fail(code:String?,msg:String?)
}
