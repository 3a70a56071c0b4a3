/*
 * Holds at most one MaterialDialog for the host activity and rebuilds it on each openProgress,
 * dismissing the previous one first. The optional cancel and neutral-button callbacks run only
 * while the dialog reference is still set, and each of those paths ends in closeProgress.
 * closeProgress clears the reference, so modifyContent does nothing until the next openProgress.
 */
package com.ixrenix.apaas.widget.progressdialog

import android.app.Fragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class ProgressDialogFragment : Fragment() {
    private var progressDialog: MaterialDialog? = null
    // 显示另外的按钮
    fun openProgress(tip: String, externalText: String?, externalHandler: (() -> Int)? = null, cancelHandler: (() -> Int)? = null) {
        progressDialog?.dismiss()
        val builder = MaterialDialog.Builder(activity)
                .canceledOnTouchOutside(false)
                .progress(true, 0)
                .title("系统信息")
                .content(tip)
        // The neutral button appears only when both its text and its handler are given; onAny
        // fires for every button, so the action is filtered to NEUTRAL.
        if (externalHandler != null && externalText != null){
            builder.neutralText(externalText).onAny { dialog, which ->
                if (which == DialogAction.NEUTRAL) {
                    if (progressDialog != null) {
                        externalHandler()
                    }
                    closeProgress()
                }
            }
        }
        // The negative button and the cancel listener both route to cancelHandler; without one,
        // cancelable(false) stops back presses from closing the dialog.
        if (cancelHandler != null){
            builder.negativeText("取消").onNegative { dialog, which ->
                if (progressDialog != null) {
                    cancelHandler()
                }
                closeProgress()
            }
            builder.cancelListener {
                if (progressDialog != null){
                    cancelHandler()
                }
                closeProgress()
            }
        }else{
            builder.cancelable(false)
        }
        progressDialog = builder.build()
        // The dialog is built even for a finishing or destroyed activity, but it is shown only
        // while the activity is alive.
        if(activity != null && !activity.isFinishing && !activity.isDestroyed){
            progressDialog!!.show()
        }
    }

    fun openProgress(tip: String, cancelHandler: (() -> Int)? = null) {
        progressDialog?.dismiss()
        // Unlike the other overload, nothing is built or shown here once the activity is gone.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            val builder = MaterialDialog.Builder(activity)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .title("系统信息")
                    .content(tip)
            if (cancelHandler != null){
                builder.negativeText("取消").onNegative { dialog, which ->
                    if (progressDialog != null) {
                        cancelHandler()
                    }
                    closeProgress()
                }
                builder.cancelListener {
                    if (progressDialog != null){
                        cancelHandler()
                    }
                    closeProgress()
                }
            }else{
                builder.cancelable(false)
            }
            progressDialog = builder.build()
            if(activity != null && !activity.isFinishing && !activity.isDestroyed){
                progressDialog!!.show()
            }
        }
    }
    fun closeProgress(){
        // Dismiss only while the activity is alive; the reference is cleared either way.
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            progressDialog?.dismiss()
        }
        progressDialog = null
    }
    fun modifyContent(content: String){
        progressDialog?.setContent(content)
    }
    override fun onStop() {
        super.onStop()
    }
}
