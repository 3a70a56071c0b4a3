/*
 * A TextView that strokes a rounded rectangle around itself before drawing its text over it. The
 * border color comes from the borderColor XML attribute or from setBorderColor.
 */
package com.ixrenix.apaas.engine.newapproval;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 主要负责将textview描边
 */
public class TextViewBorder extends AppCompatTextView {

    private int borderColor;

    private Paint borderPaint;

    private static final int STOKE_WIDTH = 2;

    public TextViewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TextViewBorder,
                0, 0);

        try {
            // With the attribute absent the color is 0, which is fully transparent, so no border
            // shows.
            borderColor = typedArray.getInteger(R.styleable.TextViewBorder_borderColor, 0);
        } finally {
            typedArray.recycle();
        }

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(STOKE_WIDTH);
        borderPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With empty text, both the border and the text drawing are skipped.
        if (getText().toString().length() == 0) return;

        borderPaint.setColor(borderColor);

        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();

        // The rectangle is inset by the stroke width so the 2-pixel stroke, centered on the path,
        // stays inside the view; a 100x40 view gives (2,2,98,38) with 10-pixel corner radii.
        canvas.drawRoundRect(new RectF(STOKE_WIDTH, STOKE_WIDTH, measuredWidth - STOKE_WIDTH, measuredHeight - STOKE_WIDTH), 10, 10, borderPaint);

        super.onDraw(canvas);
    }


    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        // Forces onDraw to run again so the new color shows.
        invalidate();
    }
}
