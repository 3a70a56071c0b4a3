package com.ixrenix.quarora.visittimeline

import com.tencent.smtt.sdk.WebViewClient

/**
 * 拜访轨迹页面的 WebViewClient：页面内的链接在本 WebView 中打开
 */
class VisitTimeLimeClient(val activity: VisitTimeLineActivity) : WebViewClient()
