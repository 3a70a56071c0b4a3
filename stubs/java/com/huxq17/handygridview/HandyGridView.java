// Stand-in for HandyGridView com.huxq17.handygridview.HandyGridView: a plain GridView that keeps its
// mode; no drag-to-reorder.
package com.huxq17.handygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HandyGridView extends GridView {
    public enum MODE { TOUCH, LONG_PRESS, NONE }

    private MODE mode = MODE.LONG_PRESS;

    public HandyGridView(Context context) { super(context); }

    public HandyGridView(Context context, AttributeSet attrs) { super(context, attrs); }

    public HandyGridView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setMode(MODE mode) { this.mode = mode; }

    public MODE getMode() { return mode; }
}
