/*
 * Shows a centered confirmation dialog with a title, an optional message and one or two buttons,
 * and reports which button was pressed through a callback. Each openTips overload builds the
 * dialog, sizes its window to 80% of the screen width with a transparent background, sets
 * outside-touch cancelling and shows it. The Int-color overload turns its colors into hex strings
 * and hands off to the string-color overload. Showing the dialog triggers onCreate, which inflates
 * dialog_confirm, caps its height at 80% of the screen height and hides the parts whose text is
 * empty.
 */
package com.ixrenix.apaas.widget.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.quarora_lib.R

/**
 * An empty content or cancel hides that part of the dialog, and an empty cancelColor or
 * confirmColor keeps the layout's own text color. A non-empty color string must be one that
 * Color.parseColor accepts, for example "#3366CC".
 */
class ConfirmDialog(
    context: Context,
    val title: String,
    val content: String,
    val confirm: String,
    val cancel: String,
    val isCenter: Boolean = false,
    val clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null,
    val cancelColor: String = "",
    val confirmColor: String = ""
) : Dialog(context) {

    companion object{

        fun openTips(
            context: Context, title: String, content: String,
            confirm: String = "确定", cancel: String = "", isCenter: Boolean = false,
            outsideCancel: Boolean = true, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
        ): ConfirmDialog {
            val dialog = ConfirmDialog(context, title, content, confirm, cancel, isCenter, clickedHandler)
            // The window exists as soon as the Dialog is constructed, so its attributes can be set
            // here before show(), while onCreate has not run yet.
            val lp: WindowManager.LayoutParams? = dialog.window?.attributes
            dialog.window?.decorView?.setPadding(0,0,0,0)
            lp?.gravity = Gravity.CENTER
            // The division comes before the multiplication, so a 1085-pixel screen gives 108 * 8 =
            // 864 rather than 868.
            lp?.width = DisplayUtil.screenWidth() / 10 * 8
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window?.attributes = lp
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.setCanceledOnTouchOutside(outsideCancel)
            // The first show() runs onCreate, which fills in the views from the constructor
            // values.
            dialog.show()
            return dialog
        }

        fun openTips(
            context: Context, title: String, content: String,
            confirm: String = "确定", cancel: String = "", isCenter: Boolean = false,
            outsideCancel: Boolean = true, cancelColor: String = "",
            confirmColor: String = "", clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
        ): ConfirmDialog {
            // Works like the overload above, but also passes the two color strings on to the
            // dialog.
            val dialog = ConfirmDialog(context, title, content, confirm, cancel, isCenter, clickedHandler,cancelColor,confirmColor)
            val lp: WindowManager.LayoutParams? = dialog.window?.attributes
            dialog.window?.decorView?.setPadding(0,0,0,0)
            lp?.gravity = Gravity.CENTER
            lp?.width = DisplayUtil.screenWidth() / 10 * 8
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window?.attributes = lp
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(outsideCancel)
            dialog.show()
            return dialog
        }

        fun openTips(
            mContext: Context, title: String, content: String,
            clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
        ) {
            // The empty cancel label makes onCreate hide the cancel button and its divider, so
            // only the single acknowledge button is left.
            openTips(mContext, title, content, "我知道了", "", clickedHandler = clickedHandler)
        }

        fun openTips(
            context: Context,
            title: String,
            content: String,
            confirm: String,
            cancel: String,
            confirmColor: Int,
            cancelColor: Int,
            isCenter: Boolean = true,
            outsideCancel: Boolean = true,
            clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
        ):ConfirmDialog{
                // Masking with 0xFFFFFF drops the alpha byte, so 0xFF3366CC becomes "#3366CC" and
                // any transparency in the Int is lost.
                val mConfirmColor = String.format("#%06X", 0xFFFFFF and confirmColor)
            val mCancelColor = String.format("#%06X", 0xFFFFFF and cancelColor)
            // The colors go in the callee's order, cancel before confirm. Unlike the other
            // overloads, isCenter defaults to true here.
            return openTips(context,title,content,confirm,cancel,isCenter, outsideCancel, mCancelColor, mConfirmColor,clickedHandler)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        val layoutDialogTips = findViewById<LinearLayout>(R.id.layout_p_dialog)
        // findViewById also matches the view it is called on, so this is the same view as
        // layoutDialogTips, cast so that setMaxHeight can be called.
        val layout = layoutDialogTips.findViewById<View>(R.id.layout_p_dialog) as MaxHeightLinearLayout
        // This uses the same integer rounding as the width: a 2340-pixel screen caps the height at
        // 234 * 8 = 1872.
        layout.setMaxHeight(DisplayUtil.screenHeight() / 10 * 8)

        val btnCancel = layoutDialogTips.findViewById<Button>(R.id.bt_dialog_tips_cancel)
        val lineView = layoutDialogTips.findViewById<View>(R.id.line_tips_split)
        val btnConfirm = layoutDialogTips.findViewById<Button>(R.id.bt_dialog_tips_confirm)
        val tvTitle = layoutDialogTips.findViewById<TextView>(R.id.tv_dialog_tips_title)
        val tvContent = layoutDialogTips.findViewById<TextView>(R.id.tv_dialog_tips_content)
        if (isCenter) layout.gravity = Gravity.CENTER_HORIZONTAL
        tvTitle.text = title
        tvContent.setText(content)
        // GONE removes an empty message view entirely, so it takes up no space.
        if (TextUtils.isEmpty(content)) tvContent.visibility = View.GONE
        btnConfirm.text = confirm
        if (TextUtils.isEmpty(cancel)) {
            btnCancel.visibility = View.GONE
            lineView.visibility = View.GONE
        } else {
            btnCancel.text = cancel
        }
        if (!TextUtils.isEmpty(cancelColor)){
            btnCancel.setTextColor(Color.parseColor(cancelColor))
        }
        if (!TextUtils.isEmpty(confirmColor)){
            btnConfirm.setTextColor(Color.parseColor(confirmColor))
            // Setting a custom confirm color also centers the message text.
            tvContent.gravity = Gravity.CENTER
        }
        // The dialog is dismissed before the handler runs. No cancel listener is set for the back
        // key or an outside touch, so the handler hears only from these two buttons.
        btnConfirm.setOnClickListener {
            dismiss()
            clickedHandler?.invoke(TipDialog.ButtonType.POSITIVE)
        }
        btnCancel.setOnClickListener {
            dismiss()
            clickedHandler?.invoke(TipDialog.ButtonType.NEGATIVE)
        }
    }
}
