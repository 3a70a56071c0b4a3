/*
 * Lays out filter items in a Yoga container with a fixed background colour, and opens the same
 * search and sort popups for an OnAdvanceDelegate. The search window is focusable and full screen
 * with a dark overlay, is shown centred over this view, and has reset and OK buttons coloured
 * blue. The sort window drops down under this bar. Both popups give their content LinearLayout to
 * the delegate on show and close, and the search window also gives it on reset. The tag flag links
 * the OK button to the close callbacks.
 */
package com.ixrenix.apaas.widget.view.filter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.window.BackgroundDarkPopupWindow

class FormFilterView : YogaLayoutS {
    private var advanceSearchView: View? = null
    private var advanceSortView: View? = null
    /**
     * Set true only by the search window's OK button and cleared by that window's dismiss
     * listener. The sort window reads it unchanged.
     */
    private var tag = false

    /**
     * Both constructors run initView, so every instance gets the same background colour.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initView()
    }

    /**
     * minWidth becomes the item's layout width and the height wraps. For example, addSearch(v,
     * 200) adds v 200 px wide, centred on the cross axis.
     */
    fun addSearch(item: View, minWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT) {
        val params = YogaLayoutS.LayoutParams(minWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 2 对应 YogaAlign.CENTER
        params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.alignSelf, 2)
        addView(item, params)
    }

    private fun addAdvanceSearch(view: View) {
        addView(view)
    }

    private fun initView() {
        setBackgroundColor(resources.getColor(R.color.col_select_view))
    }

    /**
     * Follows the same steps as FormFilterScanView.showSearchWindow, but also colours reset and OK
     * through ColorUtil.parseColor("blue") and makes no device-specific height change. A null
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

        resetView?.setBackgroundColor(ColorUtil.parseColor("blue"))
        okView?.setBackgroundColor(ColorUtil.parseColor("blue"))

        // Root taps dismiss without confirming, so onClose receives false.
        root?.setOnClickListener { popupWindow.dismiss() }
        resetView?.setOnClickListener { delegate.onReset(contentLayout) }
        // tag is set before dismiss so that the dismiss listener reads it as true.
        okView?.setOnClickListener {
            tag = true
            popupWindow.dismiss()
        }
        // Hides the keyboard, then copies and clears tag so that each opening starts unconfirmed.
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(contentLayout?.windowToken, 0)
            val confirmed = tag
            tag = false
            delegate.onClose(contentLayout, confirmed)
        })
        popupWindow.setDarkStyle(-1)
        popupWindow.setDarkColor(ColorUtil.parseColor("#a0000000"))
        popupWindow.resetDarkPosition()
        popupWindow.darkFillScreen()
        popupWindow.animationStyle = R.style.RightAnimationWindow

        // 这里要修正一下parent，这样的话灰色效果会撑满全屏；当然你若不修正位置，灰色背景会和anchor view的边界一样大
        popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0)
        // Called after the window is shown, so the delegate works on content that is already
        // displayed.
        delegate.onShow(contentLayout)
    }

    /**
     * Anchors the drop-down to this bar itself, at its bottom-left corner. There is no reset or OK
     * control, and onClose receives tag unchanged.
     */
    fun showSortWindow(delegate: OnAdvanceDelegate?) {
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
        popupWindow.showAsDropDown(this)
        delegate.onShow(contentLayout)
    }

    /**
     * Focusable, and the final soft-input mode is ADJUST_RESIZE, because both setters write the
     * same property.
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
     * Applies the same settings to a plain PopupWindow for the sort drop-down, which has no dark
     * overlay.
     */
    private fun createWindowNormal(windowView: View, width: Int, height: Int): PopupWindow {
        val popupWindow = PopupWindow(windowView, width, height)
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return popupWindow
    }
}
