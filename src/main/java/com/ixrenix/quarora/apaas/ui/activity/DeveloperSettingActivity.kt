/*
 * Developer settings screen whose switch mirrors and sets the Tracing state. Toggling the switch
 * re-applies the WebView debug setting, then starts or stops DeveloperService, then refreshes a
 * text showing the WebSocket address on port 9002. The address uses the Wi-Fi IP, or localhost
 * when that IP is empty. Another text opens AdvancedSettingActivity.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Switch
import android.widget.TextView

import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.developer.ui.DeveloperService
import com.ixrenix.apaas.servicese.flyeye.utils.Wifi
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import com.ixrenix.smartsfa.R

/**
 * 开发者设置页面
 */
class DeveloperSettingActivity : NavigationActivity() {

    private lateinit var swDeveloperMode: Switch
    private lateinit var tvConnectionInfo: TextView
    private lateinit var tvOpenAdvanced: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer_setting)

        navigationBar.setTitle(translate("开发者设置"))

        swDeveloperMode = findViewById(R.id.sw_developer_mode)
        tvConnectionInfo = findViewById(R.id.tv_connection_info)
        tvOpenAdvanced = findViewById(R.id.tv_open_advanced)

        // The initial state is set before the listener is attached, so opening the screen never
        // starts or stops DeveloperService.
        swDeveloperMode.isChecked = Tracing.isOn()
        updateConnectionInfo()

        swDeveloperMode.setOnCheckedChangeListener { _, isChecked ->
            Tracing.setOn(isChecked)
            // Runs after Tracing.setOn, so it is invoked with the new state already in place.
            WebViewDebugSwitch.apply(this)
            if (isChecked) {
                DeveloperService.start(this)
            } else {
                DeveloperService.stop(this)
            }
            updateConnectionInfo()
        }

        tvOpenAdvanced.setOnClickListener {
            startActivity(Intent(this, AdvancedSettingActivity::class.java))
        }
    }

    private fun updateConnectionInfo() {
        if (Tracing.isOn()) {
            val ip = Wifi.ip.ifEmpty { "localhost" }
            tvConnectionInfo.text = "WebSocket 服务地址：\nws://$ip:9002\n\n浏览器连接此地址即可调试"
        } else {
            tvConnectionInfo.text = "开发者模式未开启"
        }
    }
}
