/*
 * LinearLayout that reports every touch event reaching it to an optional listener before normal
 * dispatch. This lets code react to touches inside the row even when a child would consume them.
 */
package com.ixrenix.quarora.timeline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FormTimeLineItemView extends LinearLayout {

    private OnFormTimeLineItemTouchListener onFormTimeLineItemTouchListener;

    public interface OnFormTimeLineItemTouchListener {
        void onFormTimeLineItemTouchEvent();
    }

    public FormTimeLineItemView(Context context) {
        super(context);
    }

    public FormTimeLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormTimeLineItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onFormTimeLineItemTouchListener != null) {
            // Fires for each event of a gesture, such as down, each move and up, not once per
            // touch.
            onFormTimeLineItemTouchListener.onFormTimeLineItemTouchEvent();
        }
        // The listener cannot consume the event; the normal dispatch result is returned unchanged.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Keeps a single listener; a new one replaces the old, and null stops the reports.
     */
    public void setOnFormSectionItemTouchListener(OnFormTimeLineItemTouchListener listener) {
        onFormTimeLineItemTouchListener = listener;
    }
}
