/*
 * Shows a fixed-size, rounded, centred dialog that hosts an AnnouncementWebView loading a bundled
 * HTML page. openNotice styles the window, makes the dialog non-cancelable and shows it. Showing
 * it runs onCreate, which applies the window style again and builds a white rounded container
 * around the web view. The page's close callback and any other dismiss call both release the web
 * view before the dialog closes.
 */
package com.ixrenix.quarora.apaas.ui.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout

import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.utils.DisplayUtil

class NoticeDialog(val mContext: Context) : Dialog(mContext) {

    private var myWebView: AnnouncementWebView? = null

    /**
     * Sizes the window from the screen rather than from the content. Example: on a 1080x2400 px
     * screen the window is 972 px wide and 1680 px tall. The transparent background lets the
     * rounded container's corners show, and the dim flag darkens the screen behind at 0.3.
     */
    private fun applyWindowStyle() {
        val window = this.window
        val params = window?.attributes
        window?.decorView?.setPadding(0, 0, 0, 0)
        params?.gravity = Gravity.CENTER
        params?.width = (DisplayUtil.screenWidth() * WIDTH_RATIO).toInt()
        params?.height = (DisplayUtil.screenHeight() * HEIGHT_RATIO).toInt()
        params?.dimAmount = DIM_AMOUNT
        window?.attributes = params
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyWindowStyle()
        // Converts 12 dp to pixels for the current density; at density 3.0 the corner radius is 36
        // px.
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            CORNER_RADIUS_DP,
            mContext.resources.displayMetrics
        )
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.WHITE)
                cornerRadius = radius
            }
            // Clips children to the rounded background outline, so the web view cannot paint over
            // the corners.
            clipToOutline = true
        }
        // The callback supplies no view-model code, name or origin callback. Its close() dismisses
        // this dialog, which also releases the web view.
        myWebView = AnnouncementWebView(mContext, object :AnnouncementWebView.VMCallback{
            override fun getVMCode(): String {
                return ""
            }

            override fun getVMName(): String {
                return ""
            }

            override fun close() {
               dismiss()
            }

            override val originCallback: FormViewModelCallback? = null

        })
        root.addView(
            myWebView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        setContentView(root)
        myWebView?.loadUrl("file:///android_asset/announcement.html")
    }

    /**
     * The web view is released before the dialog closes. Clearing the field means a second dismiss
     * skips the release.
     */
    override fun dismiss() {
        myWebView?.release()
        myWebView = null
        super.dismiss()
    }

    companion object {
        private const val DIM_AMOUNT = 0.3f
        private const val CORNER_RADIUS_DP = 12f  // 圆角半径(dp)

        // 宽/高占屏比
        private const val WIDTH_RATIO = 0.9f
        private const val HEIGHT_RATIO = 0.7f

        /**
         * 外部调用入口：打开公告弹窗
         */
        fun openNotice(context: Context): NoticeDialog {
            val dialog = NoticeDialog(context)
            // Styles the window before show(). onCreate repeats the same styling when show()
            // triggers it.
            dialog.applyWindowStyle()
            dialog.setCanceledOnTouchOutside(false)
            // With both cancel options off, neither the back key nor an outside touch closes the
            // notice; only close() or an explicit dismiss does.
            dialog.setCancelable(false)
            dialog.show()

            return dialog
        }
    }
}
