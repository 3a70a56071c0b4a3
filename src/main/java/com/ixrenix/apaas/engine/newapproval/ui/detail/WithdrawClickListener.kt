/*
 * Click listener that first hides any earlier error and then shows a confirm dialog built around
 * tipView. Only when the user confirms with a non-empty comment does it start the next step
 * through the activity's view model, passing choiceId and the comment.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.TipDialog

class WithdrawClickListener(
    private val tvError: TextView,
    private val activity: DetailActivity,
    private val tipView: View,
    private val etWithDrawComment: EditText,
    private val choiceId: ApprovalOptions,
) : OnSafeClickListener() {
    override fun onSafeClick(v: View) {
        tvError.visibility = View.GONE
        TipDialog.showAsk(activity, "请确认", tipView){ buttonType, dialog ->
            if(buttonType == TipDialog.ButtonType.POSITIVE){
                // The comment is stored on the activity before it is checked, so an empty value is
                // kept there even when the step does not run.
                activity.withDrawComments = etWithDrawComment.text.toString()
                // An empty comment shows the error and returns without dismissing, so the dialog
                // stays open for the user to fix the input.
                if(TextUtils.isEmpty(activity.withDrawComments)){
                    tvError.visibility = View.VISIBLE
                    return@showAsk
                }
                dialog.dismiss()
                // Results go to the activity's shared completionCallback, so the outcome is
                // handled by whichever callback the activity holds at that moment.
                activity.vm.startNextStep(choiceId, activity.completionCallback, activity.withDrawComments)
            }
            // Cancelling dismisses the dialog without storing the comment or starting any step.
            if(buttonType == TipDialog.ButtonType.NEGATIVE){
                dialog.dismiss()
            }
        }
    }
}
