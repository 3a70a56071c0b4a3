/*
 * Shows a modal dialog that cannot be cancelled and asks for location permission. startDialog
 * keeps at most one instance through the static popDialog. The dialog's button dismisses it,
 * clears that reference and requests permission. When permission is granted, it checks the system
 * location settings and starts a location request. Building the view also stores a
 * shared-preference flag, which getDialogLoaded reads back.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.smartsfa.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class LbsPermissionFragment : DialogFragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onStart() {
        super.onStart()
        // Applies a fixed 320 by 250 dp size in onStart, when the dialog window exists.
        dialog?.window?.setLayout(DisplayUtil.dp2px(320f), DisplayUtil.dp2px(250f))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lbs_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btn = view.findViewById<Button>(com.ixrenix.apaas.vm.R.id.btn_lbs_permission)
        // The flag is saved and the button wired only while the fragment is attached to an
        // activity; otherwise the button does nothing.
        activity?.apply {
            saveDialogLoaded(this)
            btn.setOnClickListener {
                this@LbsPermissionFragment.dismiss()
                // Clearing the reference lets startDialog show a new instance later.
                popDialog = null
                QuaroraLBSService.ensureLbsPermission(this) {
                    if (it) {
                        QuaroraLBSService.checkSysLbsSettingAndSetup(this)
                        // Requests a location tagged with this scene string and ignores the
                        // result.
                        QuaroraLBSService.doLocation(this, LbsOption().setScene("权限申请")) { }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Reset only in the button click handler; while it is non-null, startDialog does nothing.
         */
        private var popDialog: LbsPermissionFragment? = null
        fun startDialog(ft: FragmentManager) {
            // Locks on the companion object, so concurrent calls cannot create two dialogs.
            synchronized(this) {
                if (popDialog == null) {
                    popDialog = LbsPermissionFragment()
                    popDialog?.setStyle(STYLE_NO_TITLE, com.ixrenix.apaas.vm.R.style.SelectPopTheme)
                    popDialog?.show(ft, "lbsPermission")
                    // Back presses and outside taps cannot dismiss the dialog, so the button is
                    // the only way out.
                    popDialog?.isCancelable = false
                }
            }

        }

        fun getDialogLoaded(context: Context): Boolean {
            // Returns false until saveDialogLoaded has stored the flag in the "userinfo"
            // preferences.
            return SPUtils.getBoolean(context, "userinfo", "permissionRequestDialog", false)
        }

        fun saveDialogLoaded(context: Context) {
            SPUtils.putBoolean(context, "userinfo", "permissionRequestDialog", true)
        }
    }
}
