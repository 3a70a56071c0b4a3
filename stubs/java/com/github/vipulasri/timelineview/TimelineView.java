// Stand-in for Timeline-View com.github.vipulasri.timelineview.TimelineView: draws the marker centred
// with a line above and below it.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private Drawable marker;
    private final Paint linePaint = new Paint();

    public TimelineView(Context context) { this(context, null); }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2f);
    }

    public Drawable getMarker() { return marker; }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void setMarker(Drawable marker, int color) {
        if (marker != null) marker.setColorFilter(color, PorterDuff.Mode.SRC);
        setMarker(marker);
    }

    public void initLine(int viewType) { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        canvas.drawLine(cx, 0, cx, getHeight(), linePaint);
        if (marker != null) {
            int size = Math.min(getWidth(), getHeight());
            int l = (getWidth() - size) / 2, t = (getHeight() - size) / 2;
            marker.setBounds(l, t, l + size, t + size);
            marker.draw(canvas);
        }
    }
}
