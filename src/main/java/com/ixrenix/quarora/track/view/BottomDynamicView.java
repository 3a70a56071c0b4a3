/*
 * A form view that turns horizontal swipes into a left-or-right callback. onInterceptTouchEvent
 * takes a gesture away from its children once a move is more horizontal than vertical. After that,
 * onTouchEvent measures raw x travel from the down point and, on finger up, reports the direction
 * to the registered OnSlideListener if the travel passed the paging touch slop.
 */
package com.ixrenix.quarora.track.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;

public class BottomDynamicView extends FormDynamicView {

    /**
     * Raw screen x of the last ACTION_DOWN, set by both the intercept and touch handlers; slide
     * distance is measured from it.
     */
    private int downX;

    //滑动距离及坐标
    private int mLastXIntercept;
    private int mLastYIntercept;
    /**
     * Paging slop from ViewConfiguration, in pixels, that horizontal travel must exceed before a
     * gesture counts as a slide.
     */
    private int mTouchSlop;
    /**
     * Set during a move past the slop and cleared on finger up, so each gesture reports at most
     * once.
     */
    private boolean isSlide = false;
    private boolean isLeft;
    private OnSlideListener onSlideListener;

    public BottomDynamicView(Context context){
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public BottomDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted =false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                intercepted = false;
                downX = (int) event.getRawX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Deltas are taken against the previous event's local coordinates, not the down
                // point; for example, a move from (100,200) to (112,205) gives 12 against 5, so
                // the gesture is intercepted.
                int deltaX = x -mLastXIntercept;
                int deltaY = y -mLastYIntercept;
                if(Math.abs(deltaX) > Math.abs(deltaY)){
                    intercepted = true;
                }else {
                    intercepted = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                intercepted = false;
                break;
            }
        }

        // Saved for every action, including down, so the next move compares against this event.
        mLastXIntercept = x;
        mLastYIntercept = y;
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://手指按下去的事件
                downX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX() - downX;
                //水平移动超过翻页阈值才视为滑动
                if (Math.abs(moveX) > mTouchSlop) {
                    isSlide = true;
                    // Down at raw x 100 and a move to 180 give moveX 80, so if 80 exceeds the
                    // slop, isSlide is set and isLeft becomes true; a move back to 20 gives -80
                    // and false, and zero travel would also give true.
                    isLeft = moveX >=0?true:false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isSlide) {
                    isSlide = false;
                    if (onSlideListener != null) {
                        onSlideListener.onSlide(isLeft);
                    }
                }
                break;
        }
        // Always true, so this view keeps receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    //滑动结束时回调滑动方向
    public interface OnSlideListener {
        void onSlide(boolean isLeft);
    }


    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }
}
