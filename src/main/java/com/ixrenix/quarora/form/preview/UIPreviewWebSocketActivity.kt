/*
 * Shows the phone's Wi‑Fi address and runs a local WebSocket server on port 9999 for as long as
 * this screen exists, starting it in onCreate and stopping it in onDestroy.
 */
package com.ixrenix.quarora.form.preview

import android.os.Bundle
import android.widget.TextView
import com.ixrenix.apaas.servicese.flyeye.utils.Wifi
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.smartsfa.R
import java.net.InetSocketAddress

/**
 * UI页面预览（云化IDE），在本机启动WebSocket服务
 */
class UIPreviewWebSocketActivity: NavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_socket_layout)
        navigationBar.setTitle(translate("UI页面预览（云化IDE）"))

        val ipTextView = findViewById<TextView>(R.id.ip_text)
        val localIP = getMobileIP()
        ipTextView.text = translate("IP地址：${localIP}")

        // The server binds to the Wi‑Fi address, so the IDE must reach the phone at that address
        // on port 9999.
        val socketAddress = InetSocketAddress(localIP, 9999)
        startWebSocketService(socketAddress)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the server so it does not outlive the screen and keep the port bound.
        stopWebSocketService()
    }

    private fun getMobileIP(): String {
        return Wifi.ip
    }

    /**
     * 启动WebSocket服务
     */
    private fun startWebSocketService(host: InetSocketAddress) {
        UIPreviewWebSocketInspector.startWebSocketServer(host)
    }

    /**
     * 停止WebSocket服务
     */
    private fun stopWebSocketService() {
        UIPreviewWebSocketInspector.stopWebSocketServer()
    }
}
