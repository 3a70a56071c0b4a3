/*
 * Lets a text view report taps on its left or right compound drawable to separate listeners
 * instead of handling them as ordinary touches.
 */
package com.ixrenix.apaas.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

//带图片点击事件的textview
public class DrawableTextView extends AppCompatTextView {

    /**
     * Indices into getCompoundDrawables(), which returns left, top, right and bottom in that
     * order.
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

    public DrawableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableLeftListener(DrawableLeftListener listener) {
        mLeftListener = listener;
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        mRightListener = listener;
    }

    // 处理事件
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up event is tested, so a drag that ends over a drawable still counts;
        // the right drawable is checked first and wins if both zones match.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //判断有没有设置右侧图片的监听
            if (mRightListener != null) {
                //有的话,得到textView的右侧图片drawable
                Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
                //判断有没有设置该图片,以及点击位置是否落在图片区域
                if (drawableRight != null && event.getX() >= (getRight() - drawableRight.getBounds().width() - this.getLeft() - 20)) {
                    mRightListener.onDrawableRightClick(this);
                    return true;//表示已处理此次点击
                }
            }
            if (mLeftListener != null) {
                //有的话,得到textView的左侧图片drawable
                Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];
                //判断有没有设置该图片,以及点击位置是否落在图片区域
                if (drawableLeft != null && event.getX() <= (drawableLeft.getBounds().width() + 40)) {
                    mLeftListener.onDrawableLeftClick(this);
                    return true;//表示已处理此次点击
                }
            }
        }
        // Taps outside both zones, or with no listener or drawable, get normal text view handling.
        return super.onTouchEvent(event);
    }

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    public interface DrawableLeftListener {
        void onDrawableLeftClick(View view);
    }

}
