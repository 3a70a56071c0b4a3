/*
 * Text view that reports taps on its left or right compound drawable. On ACTION_UP it compares the
 * touch x with the view width and the drawable's bounds width, checking the right drawable before
 * the left. A match calls the listener and consumes the event; anything else goes to normal text
 * view handling. Only the left and right drawables are tested.
 */
package com.ixrenix.quarora.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 功能描述：监听Drawable点击事件,目前可以处理 左 和 右 两种情况
 */

public class DrawableTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Indexes into the array from getCompoundDrawables, which is ordered left, top, right, bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    private DrawableRightListener mRightListener;
    private DrawableLeftListener mLeftListener;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableLeftListener(DrawableLeftListener listener) {
        this.mLeftListener = listener;
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        this.mRightListener = listener;
    }

    public interface DrawableRightListener {
        public void onDrawableRightClick(View view);
    }

    public interface DrawableLeftListener {
        public void onDrawableLeftClick(View view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mRightListener != null) {
                Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
                // The right drawable is checked first and wins if both areas match. Example: view
                // width 500 and drawable width 48 accept x >= 452.
                if (drawableRight != null
                        && event.getX() >= (getWidth() - drawableRight
                        .getBounds().width())) {
                    mRightListener.onDrawableRightClick(this);
                    return true;
                }
            }
            if (mLeftListener != null) {
                Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];
                // The left area runs from x 0 up to the drawable width inclusive, e.g. width 48
                // accepts x <= 48; padding is not taken into account.
                if (drawableLeft != null
                        && event.getX() <= (drawableLeft
                        .getBounds().width())) {
                    mLeftListener.onDrawableLeftClick(this);
                    return true;
                }
            }
        }
        // Other actions, taps outside the drawable areas, and views with no listener set fall
        // through to the default handling.
        return super.onTouchEvent(event);
    }
}
