/*
 * Native handler invoked by name; complete is null when no reply is expected.
 */
package com.ixrenix.quarora.visittimeline.bridge

fun interface JSHandler {
    fun onCalled(jsParams: Any?, complete: CallBack?)
}
