package ixrenix.quarora.lanling.activity

import android.os.Bundle
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.widget.activity.NavigationActivity

/**
 * 蓝凌流程页面：在 WebView 中打开传入的 url，标题为传入的 title
 */
class LanLingMenuActivity : NavigationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        setContentView(webView)
        navigationBarTitle = intent.getStringExtra("title") ?: ""
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
