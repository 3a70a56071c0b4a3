/*
 * Watches every global layout of a view group's first child and resizes that child when the
 * visible window height drops by more than a quarter of the root height. It then restores the
 * height recorded earlier once the frame grows back. On FormPageActivity2 the navigation bar
 * height is also taken off. The instance stays alive only through its layout listener.
 */
package com.ixrenix.apaas.widget.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2

class AndroidBug5497WorkaroundUtil constructor(context: Context, view: ViewGroup) {
    private var mChildOfContent: View
    /**
     * Last visible height seen; the listener does nothing until this changes.
     */
    private var usableHeightPrevious: Int = 0
    private var frameLayoutParams: ViewGroup.LayoutParams

    /**
     * −1 means not yet recorded; if a restore happens first, −1 equals MATCH_PARENT.
     */
    private var originalHeight = -1
    val context = context
    val view = view

    init {
        // Requires at least one child; a null child makes this cast throw.
        val content = view.getChildAt(0) as View
        mChildOfContent = content
        originalHeight = -1
        usableHeightPrevious = computeUsableHeight()
        mChildOfContent.viewTreeObserver
            .addOnGlobalLayoutListener {
                possiblyResizeChildOfContent()
            }
        frameLayoutParams = mChildOfContent.getLayoutParams() as ViewGroup.LayoutParams
    }

    companion object {
        fun assistViewGroup(context: Context, view: ViewGroup) {
            // The instance is not kept; the listener registered in init holds it.
            AndroidBug5497WorkaroundUtil(context, view)
        }
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val rootViewHeight = mChildOfContent.rootView.height
            val heightDifference = rootViewHeight - usableHeightNow
            // Example: root 2000, usable 1200, difference 800 > 500, so the height becomes 1200
            // minus the navigation bar height.
            if (heightDifference > rootViewHeight / 4) {
                if (originalHeight == -1) {
                    // The height is recorded from the parent view, and only on the first shrink.
                    originalHeight = view.height
                }
                var navBarHeight = 0
                if (context is FormPageActivity2){
                    navBarHeight = context.navigationBar.height
                }
                frameLayoutParams.height = rootViewHeight - heightDifference - navBarHeight
            } else {
                frameLayoutParams.height = originalHeight
            }
            mChildOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        // Fills r with the visible part of the window; its height is the usable height.
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        return (r.bottom - r.top)
    }
}
