package com.ixrenix.apaas.engine.approval.ui.history

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/** A drawable resource tinted with a colour resource (the time line's active marker). */
object VectorDrawableUtils {
    @JvmStatic
    fun getDrawable(context: Context?, drawableRes: Int, colorRes: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context!!, drawableRes) ?: return null
        return DrawableCompat.wrap(drawable).mutate().also {
            DrawableCompat.setTint(it, ContextCompat.getColor(context, colorRes))
        }
    }
}
