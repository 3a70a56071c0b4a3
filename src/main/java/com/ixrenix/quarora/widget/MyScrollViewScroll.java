/*
 * ScrollView that takes over a touch gesture once the finger has moved vertically more than the
 * system touch slop from its down point. Children lose drags longer than that, while shorter
 * movements still reach them.
 */
package com.ixrenix.quarora.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 类描述：纵向滑动超过系统最小滑动距离时拦截触摸事件
 */
public class MyScrollViewScroll extends ScrollView {
    private int downY;
    //记录系统控件滑动最小距离,大于这个距离才会调用onInterceptTouchEvent返回true
    private int touchSlop;
    public MyScrollViewScroll(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    public MyScrollViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollViewScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is stored so the measured distance does not shift with this view's
                // own scroll position.
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int moveY = (int) ev.getRawY();
                int deltaY = Math.abs(moveY - downY);
                // For example, with a slop of 16 px, down at 200 and move at 220 gives 20 > 16, so
                // the gesture is intercepted and children receive ACTION_CANCEL. Horizontal
                // movement is never measured.
                if (deltaY > touchSlop) {
                    return true;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
