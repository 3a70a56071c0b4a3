package com.example.expandablelist.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports every touch event to one optional listener before handling it as
 * usual. ListAdapter relies on it to learn which group or child row was touched.
 */
public class FormAccordionItemView extends LinearLayout {
    public FormAccordionItemView(Context context) {
        super(context);
    }

    public FormAccordionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormAccordionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnFormAccordionItemTouchListener onFormAccordionItemTouchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees each event, including ones a child view goes on to consume. It cannot
        // stop an event, because normal dispatch runs after it regardless.
        if (onFormAccordionItemTouchListener != null) {
            onFormAccordionItemTouchListener.onFormAccordionItemTouchEvent(ev);
        }
        // Returns the usual dispatch result, so touch handling is the same with or without a
        // listener.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnFormAccordionItemTouchListener(OnFormAccordionItemTouchListener listener) {
        // Only one listener is held; a new one replaces the old, and null stops reporting.
        this.onFormAccordionItemTouchListener = listener;
    }

    public interface OnFormAccordionItemTouchListener {
        void onFormAccordionItemTouchEvent(MotionEvent ev);
    }
}
