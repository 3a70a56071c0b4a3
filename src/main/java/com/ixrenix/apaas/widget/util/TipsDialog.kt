/*
 * Builds and shows a centered modal tip dialog with an optional title, HTML content and one or two
 * buttons. The openTips overloads fill in defaults and pass everything to the ten-argument
 * version. That version sizes and styles the window, then calls show(), and the dialog's onCreate
 * binds the constructor values to the inflated views. A button tap dismisses the dialog and
 * reports POSITIVE or NEGATIVE to the optional handler. A tap on a content link opens
 * WebViewActivity and dismisses the dialog.
 */
package com.ixrenix.apaas.widget.util

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.webview.WebViewActivity
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog.ButtonType

/**
 * Every display option is kept as a constructor property and applied only in onCreate on first
 * show. An empty cancel text hides that button, and an empty color string keeps the layout's
 * color.
 */
class TipsDialog(
    context: Context,
    val title: String,
    val content: String,
    val confirm: String,
    val cancel: String,
    val isCenter: Boolean = false,
    val clickedHandler: ((ButtonType) -> Unit)? = null,
    val cancelColor: String = "",
    val confirmColor: String = ""
) : Dialog(context) {

    companion object {
        fun openTips(
            context: Context,
            title: String,
            content: String,
            confirm: String = "确定",
            cancel: String = "",
            isCenter: Boolean = false,
            outsideCancel: Boolean = true,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ): TipsDialog {
            // Empty strings for both colors leave the button text colors as the layout defines
            // them.
            return openTips(context, title, content, confirm, cancel, isCenter, outsideCancel, "", "", clickedHandler)
        }

        fun openTips(
            context: Context,
            title: String,
            content: String,
            confirm: String = "确定",
            cancel: String = "",
            isCenter: Boolean = false,
            outsideCancel: Boolean = true,
            cancelColor: String = "",
            confirmColor: String = "",
            clickedHandler: ((ButtonType) -> Unit)? = null
        ): TipsDialog {
            // The window is configured before show() so the size and background take effect when
            // the dialog first appears.
            val tipsDialog = TipsDialog(context, title, content, confirm, cancel, isCenter, clickedHandler, cancelColor, confirmColor)
            val dialogWindow = tipsDialog.window
            val lp = dialogWindow?.attributes
            dialogWindow?.decorView?.setPadding(0, 0, 0, 0)

            lp?.gravity = Gravity.CENTER
            // Width is 80% of screen width, with integer division first: a 1080 px screen gives
            // 1080/10*8 = 864.
            lp?.width = DisplayUtil.screenWidth() / 10 * 8
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialogWindow?.attributes = lp

            // Replaces the default window background with a transparent one so only the inflated
            // layout is drawn.
            dialogWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            tipsDialog.setCanceledOnTouchOutside(outsideCancel)
            tipsDialog.show()
            return tipsDialog
        }

        fun openTips(
            mContext: Context,
            title: String,
            content: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ) {
            // Single-button shortcut: no cancel button, tapping outside dismisses, and the dialog
            // is not returned.
            openTips(mContext, title, content, "我知道了", "", false, true, clickedHandler)
        }

        fun openTips(
            context: Context,
            title: String,
            content: String,
            confirm: String,
            cancel: String,
            confirmColor: String,
            cancelColor: String,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ): TipsDialog {
            // This overload takes the confirm color first, while the full version takes the cancel
            // color first, hence the swapped order.
            return openTips(context, title, content, confirm, cancel, false, true, cancelColor, confirmColor, clickedHandler)
        }

        fun openTips(
            context: Context,
            title: String,
            content: String,
            confirm: String,
            cancel: String,
            confirmColor: Int,
            cancelColor: Int,
            clickedHandler: ((ButtonType) -> Unit)? = null
        ): TipsDialog {
            // Convert Int color to hex string without alpha
            val confirmColorHex = String.format("#%06X", 0xFFFFFF and confirmColor)
            // Masking keeps only the RGB bits, so 0xFF3366CC becomes "#3366CC", which parseColor
            // later reads as fully opaque.
            val cancelColorHex = String.format("#%06X", 0xFFFFFF and cancelColor)
            return openTips(context, title, content, confirm, cancel, confirmColorHex, cancelColorHex, clickedHandler)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips)
        val view = findViewById<LinearLayout>(R.id.layout_p_dialog)
        val layoutPDialog = view.findViewById<View>(R.id.layout_p_dialog) as MaxHeightLinearLayout
        // Caps the container at 80% of screen height so long content cannot grow the dialog past
        // it, e.g. 2340/10*8 = 1872 px.
        layoutPDialog.setMaxHeight(DisplayUtil.screenHeight() / 10 * 8)

        val tvCancel = view.findViewById<Button>(R.id.bt_dialog_tips_cancel)
        val tvConfirm = view.findViewById<Button>(R.id.bt_dialog_tips_confirm)
        val tvTitle = view.findViewById<TextView>(R.id.tv_dialog_tips_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_dialog_tips_content)
        if (isCenter) {
            layoutPDialog.setGravity(Gravity.CENTER_HORIZONTAL)
        }

        if (TextUtils.isEmpty(title)) {
            tvTitle.visibility = android.view.View.GONE
        } else {
            tvTitle.text = title
        }

        // Content is parsed as HTML, so tags and <a href> links render as styled text and
        // URLSpans.
        val spannedText = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
        // Html.fromHtml tends to end paragraphs with newlines, which would leave blank space below
        // the text.
        tvContent.text = removeTrailingNewlines(spannedText)
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.linksClickable = true
        // Replaces the movement method set just above with one that intercepts link taps.
        stripUnderlines(tvContent)

        tvConfirm.text = confirm
        if (TextUtils.isEmpty(cancel)) {
            tvCancel.visibility = android.view.View.GONE
        } else {
            tvCancel.text = cancel
        }
        if (!TextUtils.isEmpty(cancelColor)) {
            // A non-empty value must be a valid color string, or parseColor throws. The color is
            // applied even when the cancel button is hidden.
            tvCancel.setTextColor(Color.parseColor(cancelColor))
        }
        if (!TextUtils.isEmpty(confirmColor)) {
            tvConfirm.setTextColor(Color.parseColor(confirmColor))
            // Supplying a confirm color also centers the content text.
            tvContent.gravity = Gravity.CENTER
        }
        tvConfirm.setOnClickListener {
            // Dismisses before calling the handler, so the dialog is already closing when the
            // handler runs.
            this.dismiss()
            clickedHandler?.invoke(ButtonType.POSITIVE)
        }
        tvCancel.setOnClickListener {
            this.dismiss()
            clickedHandler?.invoke(ButtonType.NEGATIVE)
        }
    }

    // 处理链接点击：打开 WebViewActivity 并关闭对话框
    private fun stripUnderlines(textView: TextView) {
        textView.movementMethod = object : LinkMovementMethod() {
            override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
                // Only finger-up is intercepted. Other touch events, and taps that miss a link,
                // fall through to the default link handling.
                if (event.action == MotionEvent.ACTION_UP) {
                    var x = event.x.toInt()
                    var y = event.y.toInt()

                    // Converts view coordinates to text-layout coordinates by removing padding and
                    // adding scroll, then maps them to a line and a character offset.
                    x -= widget.totalPaddingLeft
                    y -= widget.totalPaddingTop

                    x += widget.scrollX
                    y += widget.scrollY

                    val layout = widget.layout
                    val line = layout.getLineForVertical(y)
                    val off = layout.getOffsetForHorizontal(line, x.toFloat())

                    // A zero-width range finds the spans covering the tapped character. Only the
                    // first one is used when several overlap.
                    val link = buffer.getSpans(off, off, URLSpan::class.java)
                    if (link.isNotEmpty()) {
                        // The link's visible text becomes the page title and its href the value,
                        // both passed in a Bundle under "params".
                        val linkTitle = buffer.subSequence(buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0])).toString()
                        val linkValue = link[0].url

                        // 跳转逻辑
                        val intent = Intent(context, WebViewActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("title", linkTitle)
                        bundle.putString("value", linkValue)
                        intent.putExtra("params", bundle)
                        context.startActivity(intent)
                        this@TipsDialog.dismiss()
                        // Returning true consumes the event, so the default handler does not also
                        // open the URL.
                        return true
                    }
                }
                return super.onTouchEvent(widget, buffer, event)
            }
        }
    }

    private class NoUnderlineClickableSpan(url: String) : URLSpan(url) {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false // Disable underline for clickable text
        }
    }

    /**
     * Trims only '\n' characters from the end and keeps the spans on the remaining text: "Hi\n\n"
     * gives endIndex 2 and "Hi". Text without trailing newlines, including empty text, is returned
     * unchanged.
     */
    private fun removeTrailingNewlines(spanned: Spanned): Spanned {
        val text = spanned.toString()
        var endIndex = text.length

        while (endIndex > 0 && text[endIndex - 1] == '\n') {
            endIndex--
        }

        return if (endIndex < text.length) {
            spanned.subSequence(0, endIndex) as Spanned
        } else {
            spanned
        }
    }
}
