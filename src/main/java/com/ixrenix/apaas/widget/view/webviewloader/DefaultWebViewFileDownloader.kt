/*
 * Implements WebViewFileDownloader with no effect: the upload, download and open methods do
 * nothing, and the download callback is never invoked.
 */
package com.ixrenix.apaas.widget.view.webviewloader

import android.app.Activity
import android.content.Context

/**
 * 默认实现，不做任何处理
 */
class DefaultWebViewFileDownloader : WebViewFileDownloader {

    override fun uploadWebViewFile(file: List<WebViewFile>) {

    }

    override fun checkExist(file: WebViewFile): Boolean {
        // Each file counts as already present, so by the interface's contract it is read locally.
        return true
    }

    override fun downLoad(context: Activity, file: WebViewFile, callBack: WebViewFileDownManagerCallBack) {


    }

    override fun openFile(context: Context, file: WebViewFile) {


    }
}
