/*
 * A text view that strokes a rounded rectangle around itself before its text is drawn. The color
 * comes from the borderColor styled attribute at inflation, or from setBorderColor later. The
 * paint is built once and recolored on each draw.
 */
package com.ixrenix.apaas.engine.approval;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewBorder extends AppCompatTextView {

    private static final int STOKE_WIDTH = 2;

    private int borderColor;
    private Paint borderPaint;

    public TextViewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TextViewBorder,
                0, 0
        );

        try {
            // A missing attribute yields 0, a fully transparent color, so no border shows until
            // one is set.
            borderColor = a.getInteger(R.styleable.TextViewBorder_borderColor, 0);
        } finally {
            a.recycle();
        }

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(STOKE_WIDTH);
        borderPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        // With empty text the method returns before super.onDraw, so neither the border nor the
        // text is drawn.
        if (text.length() == 0)
            return;
        borderPaint.setColor(borderColor);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Insets by the stroke width so the line is not clipped: a 100 by 40 view gets the
        // rectangle 2,2 to 98,38, with a corner radius of 10 pixels.
        RectF rectF = new RectF(STOKE_WIDTH, STOKE_WIDTH,
                w - STOKE_WIDTH, h - STOKE_WIDTH);
        canvas.drawRoundRect(rectF, 10, 10, borderPaint);
        super.onDraw(canvas);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

}
