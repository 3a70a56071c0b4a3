package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout

/**
 * The panel's content: the miniature (anchor) view and the grand (expanded) view, one above the
 * other; the panel switches which one shows.
 */
class FloatContentView(context: Context) : FrameLayout(context) {

    private var miniatureView: View? = null
    private var grandView: View? = null

    fun setMiniatureView(view: View) {
        miniatureView?.let { removeView(it) }
        miniatureView = view
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setGrandView(view: View) {
        grandView?.let { removeView(it) }
        grandView = view
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setMiniatureViewVisiable(visible: Boolean, animated: Boolean = false) = show(miniatureView, visible, animated)

    fun setGrandViewVisiable(visible: Boolean, animated: Boolean = false) = show(grandView, visible, animated)

    fun setMiniatureViewInvisible() {
        miniatureView?.visibility = View.INVISIBLE
    }

    fun setGrandViewInvisible() {
        grandView?.visibility = View.INVISIBLE
    }

    private fun show(view: View?, visible: Boolean, animated: Boolean) {
        view ?: return
        view.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible && animated) {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(200).start()
        }
    }
}

/**
 * The dimmed, blurred copy of the host screen behind the expanded panel.
 */
class FloatBackgroundView(context: Context) : View(context) {

    /** Draws the host window at 1/8 size and stretches it back, which blurs it, then dims it. */
    fun makeBlur() {
        val decor = (context as? Activity)?.window?.decorView
        if (decor == null || decor.width <= 0 || decor.height <= 0) {
            setBackgroundColor(DIM)
            return
        }
        val bitmap = Bitmap.createBitmap(maxOf(1, decor.width / 8), maxOf(1, decor.height / 8), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(1 / 8f, 1 / 8f)
        decor.draw(canvas)
        canvas.drawColor(DIM)
        background = BitmapDrawable(resources, bitmap).apply { isFilterBitmap = true }
    }

    private companion object {
        val DIM = Color.argb(120, 0, 0, 0)
    }
}
