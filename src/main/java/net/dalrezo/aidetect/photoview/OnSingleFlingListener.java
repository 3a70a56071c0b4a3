/*
 * Fling callback that gets both motion events and the two velocities.
 */
package net.dalrezo.aidetect.photoview;

import android.view.MotionEvent;

/**
 * 滑动手势监听
 */

public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1,MotionEvent e2,
                           float velocityX,float velocityY);
}
