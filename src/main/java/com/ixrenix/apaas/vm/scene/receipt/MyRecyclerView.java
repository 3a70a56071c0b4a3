/*
 * A RecyclerView that changes only touch behaviour: flings are passed on at reduced speed, and
 * exceptions during touch handling are logged instead of propagated. The three constructors
 * forward to the parent, so the view can be built in code or inflated from XML.
 */
package com.ixrenix.apaas.vm.scene.receipt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 惯性滑动速度减半
    @Override
    public boolean fling(int velocityX, int velocityY) {
        // For example, 3000 px/s becomes 1500. The cast truncates, so a velocity of 1 becomes 0.
        return super.fling((int) (velocityX * 0.5), (int) (velocityY * 0.5));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // 捕获触摸处理中的异常，避免崩溃
        try {
            return super.onTouchEvent(e);
        } catch (Exception e1) {
            e1.printStackTrace();
            // Returning false reports the event as not consumed for this call.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }
}
