/*
 * LinearLayout that reports each touch event passing through it to an optional listener before
 * normal dispatch, letting a holder react to touches aimed at any child.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FormListItemView extends LinearLayout {

    public FormListItemView(Context context) {
        super(context);
    }

    public FormListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnFormNormalItemTouchListener onFormNormalItemTouchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires for every event, down, move and up alike, whether or not a child then consumes it;
        // the result of normal dispatch is returned unchanged.
        if (onFormNormalItemTouchListener != null) {
            onFormNormalItemTouchListener.onFormSectionItemTouchEvent();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnFormSectionItemTouchListener(OnFormNormalItemTouchListener onFormNormalItemTouchListener) {
        this.onFormNormalItemTouchListener = onFormNormalItemTouchListener;
    }

    /**
     * 手指触摸FormSectionItemView中的View会经过FormSectionItemView
     */
    public interface OnFormNormalItemTouchListener {

        /**
         * 手指触摸FormSectionItemView中的View会经过这个方法
         */
        void onFormSectionItemTouchEvent();
    }
}
