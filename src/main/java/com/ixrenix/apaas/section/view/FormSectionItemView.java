/*
 * A LinearLayout row that reports each touch event it receives to an optional listener before
 * normal dispatch. The section adapter uses this to tell its callback a row is being touched,
 * separately from click and long click.
 */
package com.ixrenix.apaas.section.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * @描述 区块列表-RowItem
 */
public class FormSectionItemView extends LinearLayout {


    /**
     * Callback fired for every dispatched MotionEvent, down, move and up alike, without access to
     * the event.
     */
    public interface OnFormSectionItemTouchListener {

        public void onFormSectionItemTouchEvent();
    }

    private OnFormSectionItemTouchListener onFormSectionItemTouchListener;

    public FormSectionItemView(Context context) {
        super(context);
    }

    public FormSectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormSectionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The listener is notified first, then dispatch proceeds unchanged. The listener cannot
     * consume or alter the event, and the return value is always the superclass result.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(onFormSectionItemTouchListener != null){
            onFormSectionItemTouchListener.onFormSectionItemTouchEvent();
        }
        return super.dispatchTouchEvent(event);

    }

    /**
     * Passing null stops the notifications. Setting a new listener replaces the previous one.
     */
    public void setOnFormSectionItemTouchListener(
            OnFormSectionItemTouchListener onFormSectionItemTouchListener) {
        this.onFormSectionItemTouchListener = onFormSectionItemTouchListener;
    }
}
