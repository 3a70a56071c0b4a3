package com.ixrenix.quarora.apaas.agent

import android.content.Context
import com.tencent.smtt.sdk.WebChromeClient

/**
 * 智能体 WebView 的 WebChromeClient：持有宿主 context，宿主 WebView 释放时 [release] 放开它。
 */
class SmartAgentWebChromeClient(context: Context) : WebChromeClient() {

    private var context: Context? = context

    /** 随 [SmartAgentWebView.release] 调用 */
    fun release() {
        context = null
    }
}
