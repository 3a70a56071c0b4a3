/*
 * Confirmation dialog with a content message, a confirm button and an optional cancel button,
 * assembled by the nested Builder. Builder setters store texts and a listener, and each returns
 * the same Builder for chaining. create() builds the dialog with the custom style, fills its views
 * and wires the clicks. Each button notifies the listener, if one is set, and then dismisses the
 * dialog.
 */
package com.ixrenix.apaas.android.login.ui

import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.ixrenix.apaas.android.quarora_app_login.R

class RegisterTipDialog : Dialog {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, themeStyle: Int) : super(context, themeStyle) {
        initView()
    }

    /**
     * Called from both constructors, so the layout is in place before create() looks up its views.
     */
    fun initView() {
        setContentView(R.layout.dialog_register_tips)
        setCanceledOnTouchOutside(true)
        setCancelable(false)
    }

    override fun dismiss() {
        super.dismiss()
    }


    class Builder(val context: Context) {
        var content: String = ""
        var contentSpannable: SpannableStringBuilder? = null
        var cancelMsg: String = ""
        var confirmMsg: String = "确认"
        var listener: CallBackListener? = null

        fun setContentMsg(content: String): Builder {
            this.content = content
            return this
        }

        fun setContentMsg(content: SpannableStringBuilder): Builder {
            this.contentSpannable = content
            return this
        }

        fun setCancel(msg: String): Builder {
            this.cancelMsg = msg
            return this
        }

        fun setConfirm(msg: String): Builder {
            this.confirmMsg = msg
            return this
        }

        fun setCallBackListener(listener: CallBackListener): Builder {
            this.listener = listener
            return this
        }

        fun create(): RegisterTipDialog {
            val dialog = RegisterTipDialog(context, R.style.MyDialogStyle)

            // These lookups depend on dialog_register_tips having been set in the constructor.
            val tv_content = dialog.findViewById<TextView>(R.id.tv_dialog_content)
            val tv_confirm = dialog.findViewById<TextView>(R.id.tv_dialog_confirm)
            val tv_cancel = dialog.findViewById<TextView>(R.id.tv_dialog_cancel)
            val line: View = dialog.findViewById(R.id.view_line)
            tv_cancel.text = cancelMsg
            tv_confirm.text = confirmMsg

            // An empty cancel text hides both the cancel button and its divider line, which leaves
            // only the confirm button.
            if (TextUtils.isEmpty(cancelMsg)) {
                tv_cancel.visibility = View.GONE
                line.visibility = View.GONE
            }

            // Checked before the plain content, so when both are set the plain string overwrites
            // the spannable. If neither is set, the layout's own text stays.
            if (!TextUtils.isEmpty(contentSpannable)) {
                tv_content.text = contentSpannable
            }

            if (!TextUtils.isEmpty(content)) {
                tv_content.text = content
            }

            tv_cancel.setOnClickListener {
                listener?.let {
                    listener?.cancel()
                }
                dialog.dismiss()
            }
            // The listener callback runs before dismiss, while the dialog is still showing.
            tv_confirm.setOnClickListener {
                listener?.let {
                    listener?.ensure()
                }
                dialog.dismiss()
            }

            return dialog
        }

        interface CallBackListener {
            fun cancel()
            fun ensure()
        }

    }
}
