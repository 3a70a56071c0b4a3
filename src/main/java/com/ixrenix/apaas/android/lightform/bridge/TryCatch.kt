package com.ixrenix.apaas.android.lightform.bridge

/** Runs a bridge or page step; an exception is logged instead of crashing the light-form page. */
fun tryCatch(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        println("JavaScriptBridge Exception： $e")
    }
}
