/*
 * Shows a switch that mirrors Tracing's on/off state and writes the user's toggles back to it.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.os.Bundle
import android.widget.Switch

import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.util.ApaasUtils

class SettingActivity : NavigationActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_setting)
    navigationBar.setTitle(ApaasUtils.getResourcesString(R.string.system_setting).translate())
    findViewById<Switch>(R.id.develop_switch).apply {
      isChecked = Tracing.isOn()
      text = resources.getString(R.string.develop_switch).translate()
      setOnCheckedChangeListener(null)
      setOnCheckedChangeListener { buttonView, isChecked ->
        if (buttonView.isPressed.not()) {
          return@setOnCheckedChangeListener
        }
        Tracing.setOn(isChecked)
      }
    }
  }

}
