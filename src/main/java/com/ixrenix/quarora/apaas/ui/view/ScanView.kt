/*
 * Animates a scan line that moves down the view by redrawing itself every 20 ms. onDraw advances a
 * stored offset and stretches a bitmap into a rectangle inset 20 dp from each side and 10 dp tall.
 * It then schedules the next frame. beginAnimation and stopAnimation reset the offset and flip the
 * flag that onDraw checks.
 */
package com.ixrenix.quarora.apaas.ui.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.smartsfa.R

class ScanView(context: Context?, attributeSet: AttributeSet?) : View(context, attributeSet) {

    private val lineRect = Rect()
    private val margin = DisplayUtil.dp2px(20f)

    private var isAnimated = true
    private var lastOffset = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isAnimated) return
        // The offset wraps once it passes the height. Example: height 400 gives offsets 20, 40 …
        // 420, then 0.
        if (lastOffset > height) {
            lastOffset = 0
        } else {
            lastOffset += 20
        }
        lineRect.left = margin
        lineRect.right = width - margin
        lineRect.top = lastOffset
        lineRect.bottom = lastOffset + DisplayUtil.dp2px(10f)

        val lineBitmap = BitmapFactory.decodeResource(resources, R.drawable.scan_login_scan_line)
        canvas.drawBitmap(lineBitmap, null, lineRect, null)
        // Each frame schedules the next one, so the loop continues until the flag is cleared.
        postInvalidateDelayed(20)
    }

    fun beginAnimation() {
        lastOffset = 0
        isAnimated = true
        postInvalidateDelayed(20)
    }

    fun stopAnimation() {
        lastOffset = 0
        // The extra redraw returns early and draws nothing, which clears the visible line.
        isAnimated = false
        postInvalidateDelayed(20)
    }
}
