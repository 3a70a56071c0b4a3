/*
 * Receives the outcome of a download: success, or failure with a message.
 */
package com.ixrenix.apaas.widget.view.webviewloader

interface WebViewFileDownManagerCallBack {
    fun onSuccess()

    fun onFailed(msg:String)
}
