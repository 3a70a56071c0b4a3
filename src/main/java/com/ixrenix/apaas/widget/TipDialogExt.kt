package com.ixrenix.apaas.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.ixrenix.apaas.utils.translate

// Short forms of TipDialog's companion for callers: on an Activity, or with the Activity first.

fun Activity.showToast(text: String?) = TipDialog.showToast(text ?: "", this)

fun showToast(context: Context, text: String) = TipDialog.showToast(text, context)

fun Activity.showError(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) =
    TipDialog.showError(this, content) { clickedHandler?.invoke(this) }

fun showError(activity: Activity, content: String) = TipDialog.showError(activity, content)

fun Activity.showInfo(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) =
    TipDialog.showInfo(this, content) { clickedHandler?.invoke(this) }

fun showInfo(activity: Activity, content: String) = TipDialog.showInfo(activity, content)

fun Activity.showAsk(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) =
    TipDialog.showAsk(this, content) { clickedHandler?.invoke(this) }

fun Activity.showTip(
    title: String,
    content: String,
    positiveText: String = translate("确定"),
    negativeText: String? = null,
    clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
) = TipDialog.showTip(this, title, content, positiveText, negativeText) { clickedHandler?.invoke(this) }

fun showException(activity: Activity, exp: Exception) = TipDialog.showException(activity, exp)

/** The view drawn at its laid-out size (measured to its content when not laid out yet). */
fun View.toBitmap(): Bitmap {
    if (width == 0 || height == 0) {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
    }
    val bitmap = Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}
