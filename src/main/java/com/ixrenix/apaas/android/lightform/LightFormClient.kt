package com.ixrenix.apaas.android.lightform

import android.content.Context
import com.ixrenix.apaas.webview.XtLogWebViewClient

/** WebView client of the light-form page: page loads and navigations are logged under the page's group id. */
class LightFormClient(
    private val context: Context, parentGroupId: String, groupid: String, url: String
) : XtLogWebViewClient(parentGroupId, groupid, url) {

    override fun getWebClientName(): String {
        return "LightForm"
    }
}
