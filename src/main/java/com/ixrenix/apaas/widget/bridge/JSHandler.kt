/*
 * Native work for one JS call; complete is null when JS expects no reply.
 */
package com.ixrenix.apaas.widget.bridge

fun interface JSHandler {
    // 回调执行方法
    fun onCalled(jsParams: Any?, complete: CallBack?)
}
