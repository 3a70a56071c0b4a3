/*
 * Shows a non-cancelable dialog asking the user to turn on location services, with a refuse button
 * that only closes it and an agree button that first opens the system location source settings
 * screen. As with the permission dialog, a companion field holds at most one instance; each button
 * clears it so a later startDialog can show a new one.
 */
package com.ixrenix.apaas.lbs

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ixrenix.apaas.service.R
import com.ixrenix.apaas.utils.DisplayUtil

class LbsProviderNotiFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Sized to 320 by 280 dp once the dialog window exists.
        dialog?.window?.setLayout(DisplayUtil.dp2px(320F), DisplayUtil.dp2px(280F))
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_noti_lbs_provider, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cancel = view.findViewById<Button>(R.id.btn_refuse);
        cancel.setOnClickListener {
            dismiss()
            popDialog = null
        }

        val confirmBtn = view.findViewById<Button>(R.id.btn_agree)
        confirmBtn.setOnClickListener {
            // 去系统设置打开GPS
            val ie = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // Launches settings before dismissing, while the fragment is still attached to its
            // host.
            startActivity(ie)
            dismiss()
            popDialog = null
        }
    }

    companion object {
        private var popDialog: LbsProviderNotiFragment? = null
        fun startDialog(ft: FragmentManager) {
            // Synchronized on the companion so only one dialog is created when calls race.
            synchronized(this) {
                if (popDialog == null) {
                    popDialog = LbsProviderNotiFragment()
                    popDialog?.setStyle(
                        STYLE_NO_FRAME, R.style.SelectPopTheme
                    )
                    popDialog?.show(ft, "lbs")
                    popDialog?.isCancelable = false
                }
            }
        }
    }
}
