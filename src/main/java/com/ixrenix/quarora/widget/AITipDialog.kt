/*
 * Shows short user messages from an activity: toasts, a snackbar, and MaterialDialog boxes for
 * errors, information, confirmations, retries and custom three-button tips. Each dialog helper
 * builds a MaterialDialog.Builder, wires its buttons to an optional clickedHandler that receives a
 * ButtonType, and shows the dialog only while the activity is neither finishing nor destroyed.
 * showErrorWithExceptionDetail picks a toast or a dialog based on the Throwable it gets, and its
 * detail button chains into showInfo. The top-level Activity extensions forward to the companion
 * methods with the receiver as the context.
 */
package com.ixrenix.quarora.widget

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException

/**
 * Holds no state of its own: every helper lives in the companion object, so callers use
 * AITipDialog.showX(...) without creating an instance.
 */
class AITipDialog {
    constructor() {
    }

    /**
     * Tells a clickedHandler which dialog button was pressed; POSITIVE, NEGATIVE and NEUTRAL map
     * to the builder's onPositive, onNegative and onNeutral callbacks.
     */
    enum class ButtonType {
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    companion object {
        fun showToast(text: String, context: Context) {
            // The toast is created with empty text and the real text is set afterwards through
            // setText, which gives the same short toast for any string.
            val toast: Toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
            toast.setText(text)
            toast.show()
        }

        fun showSnackMsg(msgStr: String?, activity: Activity) {
            val decorView: View = activity.window.decorView
            // msgStr is force-unwrapped, so a null message throws NullPointerException before any
            // snackbar is made.
            val snackbar = Snackbar.make(decorView, msgStr!!, Snackbar.LENGTH_LONG)
            val view: View = snackbar.view
            // Looks up the snackbar's own message TextView by the library id to recolor its text.
            view.findViewById<TextView>(R.id.snackbar_text)
                .setTextColor(-0x1)
            snackbar.show()
        }

        @JvmOverloads
        fun showErrorWithExceptionDetail(
            context: Activity,
            content: String,
            exp: Throwable,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            // Cancellation exceptions are not shown as errors: the message is only logged and a
            // short toast appears, and clickedHandler is never called on this path.
            if (exp is BizHttpCancelException || exp is BizTaskCancelException) {
                Log.d("Tips", exp.message.toString())
                val toast: Toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
                toast.setText("已取消操作")
                toast.show()
            } else if (exp.cause != null) {
                // When the exception has a cause, an error dialog gets a close button and a gray
                // detail button; clickedHandler is not wired to either button in this branch.
                val db: MaterialDialog.Builder = MaterialDialog.Builder(context)
                    .title("错误")
                    .content(content)
                    .canceledOnTouchOutside(false)
                    .negativeColor(context.getResources().getColor(R.color.gray_66))
                    .negativeText("详细信息")
                    .onNegative(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                        surfaceDialog.dismiss()
                        // The detail button closes the error dialog and then opens an info dialog
                        // with the cause's message; if that message is null, nothing more is
                        // shown.
                        val message = exp.cause!!.message
                        if (message != null) {
                            showInfo(context, message)
                        }
                    })
                    .positiveText("关闭")
                // The dialog is always built, but it is shown only if the activity can still host
                // a window; otherwise it is silently dropped and no callback fires.
                val dialog: MaterialDialog = db.build()
                if (!context.isFinishing() && !context.isDestroyed()) {
                    dialog.show()
                }
            } else {
                // With no cause, a plain single-button error dialog is shown and its button
                // reports POSITIVE to clickedHandler.
                val db: MaterialDialog.Builder = MaterialDialog.Builder(context)
                    .title("错误")
                    .content(content)
                    .positiveText("确定")
                    .onPositive(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                        clickedHandler?.invoke(ButtonType.POSITIVE)
                    })
                val dialog: MaterialDialog = db.build()
                if (!context.isFinishing() && !context.isDestroyed()) {
                    dialog.show()
                }
            }
        }

        @JvmOverloads
        fun showError(
            context: Activity,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            // Uses the builder's default cancel behaviour, so the user can close the dialog
            // without pressing the button, and in that case clickedHandler is not called.
            val db: MaterialDialog.Builder = MaterialDialog.Builder(context)
                .title("错误")
                .content(content)
                .positiveText("确定")
                .onPositive(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                    clickedHandler?.invoke(ButtonType.POSITIVE)
                })
            val dialog: MaterialDialog = db.build()
            if (!context.isFinishing() && !context.isDestroyed()) {
                dialog.show()
            }
        }

        @JvmOverloads
        fun showError(
            context: Activity,
            title: String,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            // The title variant sets cancelable(false), so the dialog can only be closed with its
            // button and the handler always receives POSITIVE. In Kotlin, a call with two strings
            // resolves to this overload and not to the content-only one.
            val db: MaterialDialog.Builder = MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .cancelable(false)
                .positiveText("确定")
                .onPositive(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                    clickedHandler?.invoke(ButtonType.POSITIVE)
                })
            val dialog: MaterialDialog = db.build()
            if (!context.isFinishing() && !context.isDestroyed()) {
                dialog.show()
            }
        }

        @JvmOverloads
        fun showInfo(
            context: Activity,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            // Builds a single-button dialog with a fixed title; showErrorWithExceptionDetail also
            // uses it to show the cause message.
            val db: MaterialDialog.Builder = MaterialDialog.Builder(context)
                .title("信息")
                .content(content)
                .positiveText("确定")
                .onPositive(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                    clickedHandler?.invoke(ButtonType.POSITIVE)
                })
            val dialog: MaterialDialog = db.build()
            if (!context.isFinishing() && !context.isDestroyed()) {
                dialog.show()
            }
        }

        @JvmOverloads
        fun showAsk(
            context: Activity,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            // Delegates to the title overload with a fixed default title, so both overloads behave
            // the same apart from the title.
            showAsk(context, "请求", content, clickedHandler)
        }

        @JvmOverloads
        fun showAsk(
            context: Activity,
            title: String,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            // Touching outside does not close this confirmation dialog, so the user must choose;
            // the confirm button reports POSITIVE and the cancel button reports NEGATIVE.
            val db: MaterialDialog.Builder = MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .canceledOnTouchOutside(false)
                .positiveText("确定")
                .onPositive(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                    clickedHandler?.invoke(ButtonType.POSITIVE)
                })
                .negativeText("取消")
                .onNegative(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                    clickedHandler?.invoke(ButtonType.NEGATIVE)
                })
            val dialog: MaterialDialog = db.build()
            if (!context.isFinishing() && !context.isDestroyed()) {
                dialog.show()
            }
        }

        @JvmOverloads
        fun showAskRetry(
            context: Activity,
            title: String,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            // Same layout as showAsk, but the positive button carries retry text; callers react to
            // POSITIVE by repeating the failed action.
            val db: MaterialDialog.Builder = MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .canceledOnTouchOutside(false)
                .positiveText("重试")
                .onPositive(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                    clickedHandler?.invoke(ButtonType.POSITIVE)
                })
                .negativeText("取消")
                .onNegative(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                    clickedHandler?.invoke(ButtonType.NEGATIVE)
                })
            val dialog: MaterialDialog = db.build()
            if (!context.isFinishing() && !context.isDestroyed()) {
                dialog.show()
            }
        }

        fun showTip(
            context: Activity,
            title: String,
            content: String,
            positiveText: String = "确定",
            negativeText: String? = null,
            neutralText: String? = null,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            val db: MaterialDialog.Builder = MaterialDialog.Builder(context)
                .title(title)
                .content(content)
            // The neutral and negative buttons are added only when their text is non-null, so the
            // default call shows a single positive button.
            if (neutralText != null) {
                db.neutralText(neutralText)
                    .onNeutral(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                        clickedHandler?.invoke(ButtonType.NEUTRAL)
                    })
            }
            if (negativeText != null) {
                db.negativeText(negativeText)
                    .onNegative(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                        clickedHandler?.invoke(ButtonType.NEGATIVE)
                    })
            }
            // The positive button is always present and always reports POSITIVE.
            db.positiveText(positiveText)
                .onPositive(MaterialDialog.SingleButtonCallback { surfaceDialog, surfaceAction ->
                    clickedHandler?.invoke(ButtonType.POSITIVE)
                })
            db.build()
            if (!context.isFinishing() && !context.isDestroyed()) {
                // Builder.show() builds the dialog from the current settings and shows it.
                db.show()
            }
        }
    }
}

/**
 * Lets an activity call showError(content) on itself; the call goes to the content-only companion
 * overload.
 */
fun Activity.showError(
    content: String,
    clickedHandler: ((AITipDialog.ButtonType) -> Unit)? = null
) {
    AITipDialog.showError(this, content, clickedHandler)
}

/**
 * Forwards to AITipDialog.showInfo with this activity as the context.
 */
fun Activity.showInfo(
    content: String,
    clickedHandler: ((AITipDialog.ButtonType) -> Unit)? = null
) {
    AITipDialog.showInfo(this, content, clickedHandler)
}

/**
 * Forwards to the companion showAsk that uses the default title.
 */
fun Activity.showAsk(
    content: String,
    clickedHandler: ((AITipDialog.ButtonType) -> Unit)? = null
) {
    AITipDialog.showAsk(this, content, clickedHandler)
}
