/*
 * Shows a non-cancelable dialog explaining location permissions and, on confirm, requests the
 * permissions in requestList and reports the combined result through CallBack. startDialog keeps
 * at most one instance in a companion field, so repeated calls while one is held do nothing until
 * the confirm click clears it. Creating the view also records in shared preferences that the
 * dialog has been loaded, which getDialogLoaded reads back.
 */
package com.ixrenix.apaas.lbs

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ixrenix.apaas.service.R
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SPUtils

class LbsPermissionNotiFragment : DialogFragment() {
    /**
     * Permissions to request; filled by startDialog before the dialog is shown.
     */
    var requestList = ArrayList<String>()
    var callback: CallBack? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onStart() {
        super.onStart()
        // Sizes the window in onStart, once the dialog exists, to 320 by 250 dp converted to
        // pixels.
        dialog?.window?.setLayout(DisplayUtil.dp2px(320F), DisplayUtil.dp2px(250F))
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_lbs_permission_noti, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val confirmBtn = view.findViewById<Button>(R.id.btn_lbs_permission)
        val fragment = this
        activity?.apply {
            // Marks the dialog as loaded as soon as the view is created, before the user has
            // pressed anything.
            saveDialogLoaded(this)
            confirmBtn.setOnClickListener {
                // Takes the list and callback from the companion instance when set, falling back
                // to this fragment; read before popDialog is cleared below.
                val holder = popDialog ?: fragment
                fragment.dismiss()
                // Clearing the static reference lets the next startDialog call create a new
                // dialog.
                popDialog = null
                val requestCode = PermissionRequestUtil.getRequestCode()
                val permissionUtil = PermissionRequestUtil.addRequestPermission(
                    requestCode, holder.requestList
                ) { allGranted: Boolean, deniedMap: Map<String, Boolean> ->
                    holder.callback?.callBack(allGranted)
                    true
                }
                permissionUtil.ensurePermissionGranted(requestCode, fragment.activity as Activity)
            }
        }

    }

    companion object {
        private var popDialog: LbsPermissionNotiFragment? = null
        fun startDialog(
            ft: FragmentManager, requestList: ArrayList<String>,
            callback: CallBack
        ) {
            // Locks on the companion object so two concurrent callers cannot both see null and
            // create two dialogs.
            synchronized(this) {
                if (popDialog == null) {
                    popDialog = LbsPermissionNotiFragment()
                    popDialog?.requestList = requestList
                    popDialog?.callback = callback
                    popDialog?.setStyle(
                        STYLE_NO_FRAME, R.style.SelectPopTheme
                    )
                    popDialog?.show(ft, "lbsPermission")
                    // Set after show so back presses and outside touches do not dismiss it; only
                    // the confirm button closes it.
                    popDialog?.isCancelable = false
                }
            }
        }

        fun isDialogShowing(): Boolean {
            // False when no instance is held or its dialog has not been created yet.
            return popDialog?.dialog?.isShowing ?: false
        }

        fun getDialogLoaded(context: Context): Boolean {
            // Returns false when the flag was never saved.
            return SPUtils.getBoolean(context, "userinfo", "permissionRequestDialog", false)
        }

        fun saveDialogLoaded(context: Context) {
            SPUtils.putBoolean(context, "userinfo", "permissionRequestDialog", true)
        }
    }

    interface CallBack {
        fun callBack(isGranted: Boolean)
    }
}
