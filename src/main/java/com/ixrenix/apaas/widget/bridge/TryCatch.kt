package com.ixrenix.apaas.widget.bridge

/** Runs a bridge step; an exception from the page's call is printed, not thrown into the WebView. */
fun tryCatch(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        println("JavaScriptBridge Exception： $e")
    }
}
