/*
 * Pull-to-refresh layout that stops intercepting touches once a drag looks horizontal, so
 * horizontal gestures reach its children instead of starting a refresh. Each MOVE is measured
 * against the DOWN point, and the last horizontal verdict also decides what happens on UP.
 */
package com.ixrenix.apaas.widget.view.webview;

import android.content.Context;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class FormIndexSwipRefreshView extends SwipeRefreshLayout {
    private int mLastX;
    private int mLastY;
    /**
     * Keeps the verdict of the last MOVE and is not reset on DOWN, so an UP with no MOVE in
     * between reuses the previous gesture's verdict.
     */
    private boolean istransverse = false;
    public FormIndexSwipRefreshView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // The drag counts as horizontal when |dx| exceeds 150, or when |dx| is more than
                // two thirds of |dy|. Example: dx 100 and dy 140 give 300 > 280, so it is
                // horizontal; dx 90 and dy 140 give 270, so it is vertical and the refresh layout
                // decides.
                int dx =x - mLastX;
                int dy =y - mLastY;
                //在这里处理两个方向上的逻辑
                if (Math.abs(dx) > 150) {
                    //横向位移大于150则认为是X轴方向移动
                    istransverse = true;
                } else if (Math.abs(dx) * 3> Math.abs(dy) * 2  ) {
                    //X轴方向移动距离大于Y方向移动距离的2/3也认为是X轴方向移动
                    istransverse = true;
                } else {
                    istransverse = false;
                }
                if (istransverse) return false;
                break;

            case MotionEvent.ACTION_UP:
                if (istransverse) return false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
