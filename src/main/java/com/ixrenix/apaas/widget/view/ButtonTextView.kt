package com.ixrenix.apaas.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text of the button that draws bold when its font weight says so. */
class ButtonTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setFontWeight(weight: ButtonFontWeight) {
        paint.isFakeBoldText = weight == ButtonFontWeight.BOLD
    }
}
