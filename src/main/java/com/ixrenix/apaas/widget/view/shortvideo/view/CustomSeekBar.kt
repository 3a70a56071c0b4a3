/*
 * Seek bar that refuses a touch gesture unless it starts near the thumb, so a tap on the track
 * does not make the seek bar handle the gesture. Once the down event is accepted, the rest of the
 * gesture goes to the normal seek bar handling, including drags far from the thumb.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

class CustomSeekBar : AppCompatSeekBar {
    private var mRect: Rect? = null


    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context!!, attrs, defStyle)

    private var mInterceptClick = true


    /**
     * 只能按住圆圈拉才有效
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val thumb: Drawable = thumb
        val left: Int = thumb.bounds.left
        val right: Int = thumb.bounds.right
        val x: Float = ev.x
        // Only the down event is filtered, and returning false for it makes the parent send no
        // more of that gesture here. With thumb bounds left 100 and right 140, a down at x 195 is
        // rejected and one at x 60 is accepted, since 50 px of slack applies on each side.
        if (ev.action == MotionEvent.ACTION_DOWN){
            if (x > right + 50) {
                return false
            }
            if (x < left - 50) {
                return false
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
