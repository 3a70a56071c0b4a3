/*
 * Frame layout that intercepts every touch, so its child views never receive touch events.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

internal class GearTouchHost(context: Context) : FrameLayout(context) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }
}
