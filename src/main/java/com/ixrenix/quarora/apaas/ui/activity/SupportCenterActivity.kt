/*
 * Shows a help screen: it titles the navigation bar, wires a button that opens
 * OnlineServiceActivity, and fills a container with a web view that renders an HTML page bundled
 * in the app assets.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.webview.MyWebView

class SupportCenterActivity: NavigationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       setContentView(R.layout.activity_support_center)
        init()
    }



    private fun init(){
        navigationBar.setTitle("帮助中心")
        findViewById<Button>(R.id.service_btn).setOnClickListener {
            startActivity(Intent(this,OnlineServiceActivity::class.java))
        }
        val myWebView = findViewById<LinearLayout>(R.id.service_web_layout)
        // The web view is built in code and added to the LinearLayout with match-parent size, so
        // it fills whatever space the layout gives that container.
        val webView = MyWebView(this, null)
        myWebView.addView(webView,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
        webView.loadUrl("file:///android_asset/app_help_page/index.html")
    }
}
