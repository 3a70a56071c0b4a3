/*
 * Renders a filter bar that is either a bare advanced-search layout or a Yoga container of filter
 * children plus a strip showing a scan result, and it opens search and sort popups for an
 * OnAdvanceDelegate. showScanContentView shows the strip, writes the text and reports the value to
 * the ViewObservable. The close icon hides the strip, and both icons forward clicks to the
 * optional listeners. Each popup passes its inflated content LinearLayout to the delegate's
 * onShow, onReset and onClose. The private tag flag is shared by the OK button and the dismiss
 * listeners and decides whether a close counts as confirmed.
 */
package com.ixrenix.apaas.widget.view.filter

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.yoga.YogaNode
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.window.BackgroundDarkPopupWindow

/**
 * onlyAdvance picks the layout inflated in init; when it is true, yogaLayout, formScanView,
 * scanIcon, closeIcon and resultTv all stay null.
 */
class FormFilterScanView(context: Context, onlyAdvance: Boolean) : FrameLayout(context),
    FormViewBehavior<String> {
    /**
     * Assigned only in the full-layout branch of init, so addChildView depends on onlyAdvance
     * being false.
     */
    private var yogaLayout: FilterYogaLayout? = null
    private var formScanView: RelativeLayout? = null
    private var scanIcon: ImageView? = null
    private var closeIcon: ImageView? = null
    private var resultTv: TextView? = null
    private var viewObservable: ViewObservable? = null
    /**
     * Called after the scan icon is tapped; when null, the tap does nothing.
     */
    var onScanIconReopen: OnClickListener? = null
    /**
     * Called after the close icon has hidden the scan strip; when null, the strip is only hidden.
     */
    var onScanIconClosed: OnClickListener? = null
    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    /**
     * Incoming data is not applied here; the shown text changes only through showScanContentView.
     */
    override fun refresh(data: FormViewData<String>) {}
    override fun getView(): View {
        return this
    }

    fun setOnScanIconReopened(onScanIconReopen: OnClickListener) {
        this.onScanIconReopen = onScanIconReopen
    }

    fun setOnScanIconClose(onScanIconClosed: OnClickListener) {
        this.onScanIconClosed = onScanIconClosed
    }

    /**
     * Returns the YogaNode created by the inner FilterYogaLayout, or null in onlyAdvance mode,
     * where no Yoga layout exists.
     */
    fun addChildView(view: View): YogaNode? {
        return if (yogaLayout != null) {
            yogaLayout!!.addChildView(view)
        } else null
    }

    /**
     * A null value shows as empty text but is still reported as FormViewData(null). The observer
     * is notified even in onlyAdvance mode, where there is no strip to update.
     */
    fun showScanContentView(value: String?) {
        if (formScanView != null) {
            formScanView!!.visibility = VISIBLE
        }
        resultTv?.text = value ?: ""
        viewObservable?.onViewDataChange(FormViewData(value))
    }

    /**
     * Set only by the OK button and cleared when the search window closes; passed to onClose by
     * the dismiss listeners of both popups this view opens.
     */
    private var tag = false
    /**
     * Builds a focusable, full-screen popup with a dark overlay from the search layout and wires
     * root, reset and OK. It shows the popup centred over this view, then calls onShow. A null
     * delegate opens nothing.
     */
    fun showSearchWindow(delegate: OnAdvanceDelegate?) {
        if (delegate == null) {
            return
        }
        val formHintFilterWindowView = LayoutInflater.from(context)
            .inflate(R.layout.layout_filter_advance_search_window, null, true)
        val contentLayout = formHintFilterWindowView.findViewById<View>(
            R.id.filter_window_content
        ) as? LinearLayout

        val popupWindow = createWindow(
            formHintFilterWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val root = formHintFilterWindowView.findViewById<View>(
            R.id.filter_window_root
        ) as? View
        val resetView = formHintFilterWindowView.findViewById<View>(
            R.id.filter_window_reset
        ) as? View
        val okView = formHintFilterWindowView.findViewById<View>(
            R.id.filter_window_ok
        ) as? View
        // Tapping the root dismisses without setting tag, so onClose receives false.
        root?.setOnClickListener { popupWindow.dismiss() }
        resetView?.setOnClickListener { delegate.onReset(contentLayout) }
        // tag is set before dismiss so that the dismiss listener reads true.
        okView?.setOnClickListener {
            tag = true
            popupWindow.dismiss()
        }
        // Hides the soft keyboard, then copies and clears tag so the next opening starts
        // unconfirmed. For example, OK leads to onClose(content, true), while a root tap leads to
        // onClose(content, false).
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(contentLayout?.windowToken, 0)
            val confirmed = tag
            tag = false
            delegate.onClose(contentLayout, confirmed)
        })
        popupWindow.setDarkStyle(-1)
        // The colour is ARGB: black with alpha 0xa0, which is 160 of 255.
        popupWindow.setDarkColor(ColorUtil.parseColor("#a0000000"))
        popupWindow.resetDarkPosition()
        popupWindow.darkFillScreen()
        popupWindow.animationStyle = R.style.RightAnimationWindow

        // 这里要修正一下parent，这样的话灰色效果会撑满全屏；当然你若不修正位置，灰色背景会和anchor view的边界一样大
        popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0)
        // PCT-AL10 机型上按窗口可见区域调整内容高度
        if (DeviceUtil.getDeviceInfo() == "PCT-AL10") {
            // Runs on every layout pass of the popup content. If the visible frame has top 80 and
            // bottom 1200, the content height becomes 1120. A bottom of 2000 or more restores
            // MATCH_PARENT.
            popupWindow.contentView.viewTreeObserver.addOnGlobalLayoutListener {
                //用户区域的大小
                val r = Rect()
                //获取屏幕的布局
                popupWindow.contentView.getWindowVisibleDisplayFrame(r)
                val visibleHeight = r.bottom - r.top
                if (r.bottom < 2000) {
                    val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,visibleHeight)
                    popupWindow.contentView.layoutParams = params
                    popupWindow.contentView.requestLayout()
                }else{
                    val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                    popupWindow.contentView.layoutParams = params
                    popupWindow.contentView.requestLayout()
                }
            }
        }

        // Called after showAtLocation, so the delegate gets the content of a window that is
        // already showing.
        delegate.onShow(contentLayout)
    }

    /**
     * Shows a plain drop-down below anchor, full width and wrapping its height, with no dark
     * overlay and no reset or OK buttons. Its dismiss listener passes tag as it stands without
     * changing it.
     */
    fun showSortWindow(delegate: OnAdvanceDelegate?, anchor: View) {
        if (delegate == null) {
            return
        }
        // load the layout
        val sortFilterWindowView = LayoutInflater.from(context)
            .inflate(R.layout.layout_filter_advance_sort_window, null, true)
        val contentLayout = sortFilterWindowView.findViewById<View>(
            R.id.filter_window_content
        ) as? LinearLayout
        val popupWindow = createWindowNormal(
            sortFilterWindowView,
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val root = sortFilterWindowView.findViewById<View>(
            R.id.filter_window_root
        ) as? View
        root?.setOnClickListener { popupWindow.dismiss() }
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(contentLayout?.windowToken, 0)
            delegate.onClose(contentLayout, tag)
        })

        popupWindow.animationStyle = R.style.TopAnimationWindow
        popupWindow.showAsDropDown(anchor)
        delegate.onShow(contentLayout)
    }

    /**
     * The popup is focusable, so it receives key events and the keyboard. softInputMode and
     * setSoftInputMode set the same property, so the final mode is SOFT_INPUT_ADJUST_RESIZE.
     */
    private fun createWindow(window: View, width: Int, height: Int): BackgroundDarkPopupWindow {
        val popupWindow = BackgroundDarkPopupWindow(window, width, height)
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return popupWindow
    }

    /**
     * Uses the same settings as createWindow on a plain PopupWindow; it is used only by
     * showSortWindow.
     */
    private fun createWindowNormal(windowView: View, width: Int, height: Int): PopupWindow {
        val popupWindow = PopupWindow(windowView, width, height)
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return popupWindow
    }

    /**
     * Only the full-layout branch looks up child views and sets icon listeners, so the scan strip
     * exists only when onlyAdvance is false.
     */
    init {
        if (onlyAdvance) {
            LayoutInflater.from(context).inflate(R.layout.layout_filter_onlyadvance_search, this, true)
            // 默认透明背景
            setBackgroundColor(Color.TRANSPARENT)
            // Floats over the page's later controls (the list): drawn and tapped above them.
            elevation = 4 * resources.displayMetrics.density
        } else {
            LayoutInflater.from(context).inflate(R.layout.filter_scan_content_view, this, true)
            // A missing id yields null through the nullable cast, and later calls skip it through
            // the null checks.
            yogaLayout = findViewById<View>(R.id.form_filter_yoga_layout) as FilterYogaLayout?
            formScanView =
                findViewById<View>(R.id.scan_content) as RelativeLayout?
            scanIcon =
                findViewById<View>(R.id.image_scan) as ImageView?
            closeIcon =
                findViewById<View>(R.id.image_scan_close) as ImageView?
            resultTv =
                findViewById<View>(R.id.tv_scan_result) as TextView?
            closeIcon?.setOnClickListener(object : OnSafeClickListener() {
                // Hides the strip first, then notifies the listener, so the listener sees the
                // strip already gone.
                override fun onSafeClick(v: View) {
                    if (formScanView != null) {
                        formScanView!!.visibility = View.GONE
                    }
                    if (onScanIconClosed != null) {
                        onScanIconClosed!!.onClick(v)
                    }
                }
            })
            scanIcon?.setOnClickListener(object : OnSafeClickListener() {
                // Only forwards the tap; the strip stays hidden until showScanContentView runs
                // again.
                override fun onSafeClick(v: View) {
                    if (onScanIconReopen != null) {
                        onScanIconReopen!!.onClick(v)
                    }
                }
            })
        }
    }
}
