package com.ixrenix.apaas.widget

import android.graphics.drawable.GradientDrawable
import android.view.View

/**
 * Fill colour and corner radius (px) of a view's shape background. The view gets a GradientDrawable
 * background on first use, so the two calls can be chained in either order.
 */
private fun View.shapeBackground(): GradientDrawable =
    (background?.mutate() as? GradientDrawable) ?: GradientDrawable().also { background = it }

fun <T : View> T.setFillColor(color: Int): T = apply { shapeBackground().setColor(color) }

fun <T : View> T.setCornerRadius(radius: Number): T = apply { shapeBackground().cornerRadius = radius.toFloat() }
