/*
 * A text view that fakes font weight by stroking the glyph outlines as well as filling them. On
 * each draw it sets the view's own text paint from fontWeight: a wider stroke gives thicker text.
 * Changing fontWeight does not redraw the view by itself, so callers must invalidate it.
 */
package com.ixrenix.quarora.aiphoto.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

open class ButtonExternalTextView:AppCompatTextView {

    /**
     * The setter only stores the value. FormExternalButton calls invalidate after assigning it so
     * the new weight gets drawn.
     */
    var fontWeight:ExternalButtonFontWeight = ExternalButtonFontWeight.NORMAL
        set(value) {
            field = value

        }
    constructor(context: Context):super(context)
    constructor(context: Context, attrs: AttributeSet?):super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr)


    override fun onDraw(canvas: Canvas) {
        // The paint is adjusted before super.onDraw so the text drawn in this same pass uses the
        // new stroke width and style.
        with(this.paint){
            when(fontWeight){
                ExternalButtonFontWeight.LIGHTER->{
                    strokeWidth = 0.0f
                    style = Paint.Style.FILL_AND_STROKE
                }
                ExternalButtonFontWeight.NORMAL->{
                    strokeWidth = 0.5f
                    style = Paint.Style.FILL_AND_STROKE
                }
                ExternalButtonFontWeight.BOLD->{
                    strokeWidth = 2.0f
                    style = Paint.Style.FILL_AND_STROKE
                }
            }
        }
        super.onDraw(canvas)
    }
}
