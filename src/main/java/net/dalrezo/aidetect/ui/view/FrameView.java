// The custom camera's framing overlay: a mask (frameBgColor) around a centred window sized by frameInside* (px or share of the view); get*Location give the window's edges.
package net.dalrezo.aidetect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.dalrezo.aidetect.R;

public class FrameView extends View {
    private final Paint paint = new Paint();
    private final RectF inside = new RectF();
    private float insideWidth, insideHeight, widthPercent, heightPercent;

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameView);
        paint.setColor(a.getColor(R.styleable.FrameView_frameBgColor, context.getColor(R.color.frame_view_mask_bg)));
        insideWidth = a.getDimension(R.styleable.FrameView_frameInsideWidth, 0);
        insideHeight = a.getDimension(R.styleable.FrameView_frameInsideHeight, 0);
        widthPercent = a.getFloat(R.styleable.FrameView_frameInsideWidthPercent, 0.8f);
        heightPercent = a.getFloat(R.styleable.FrameView_frameInsideHeightPercent, 0.8f);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float iw = insideWidth > 0 ? Math.min(insideWidth, w) : w * widthPercent;
        float ih = insideHeight > 0 ? Math.min(insideHeight, h) : h * heightPercent;
        inside.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), inside.top, paint);
        canvas.drawRect(0, inside.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, inside.top, inside.left, inside.bottom, paint);
        canvas.drawRect(inside.right, inside.top, getWidth(), inside.bottom, paint);
    }

    public float getLeftLocation() {
        return inside.left;
    }

    public float getTopLocation() {
        return inside.top;
    }

    public float getRightLocation() {
        return inside.right;
    }

    public float getBottomLocation() {
        return inside.bottom;
    }
}
