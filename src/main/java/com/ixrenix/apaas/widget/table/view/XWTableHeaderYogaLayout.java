/*
 * Header container laid out by a Yoga node: onMeasure feeds the width constraint, or the expected
 * table width when one is set, into the node, runs the layout with unbounded height, and reports
 * the node's rounded size as the measured size. If the last column would end past the available
 * width, the width limits are dropped and the layout is recomputed, so columns keep their natural
 * widths and the header grows wider.
 */
package com.ixrenix.apaas.widget.table.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.widget.R;

public class XWTableHeaderYogaLayout extends YogaLayoutS {

    /**
     * Minimum header height from resources, applied to the node on every measure.
     */
    private int actualMinRowHeight = 0;
    //表格实际宽度期望值
    private int expectTableWidth;


    public XWTableHeaderYogaLayout(Context context) {
        super(context);
        init(context);
    }

    public XWTableHeaderYogaLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XWTableHeaderYogaLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void addColumnView(View view, YogaLayoutS.LayoutParams params) {
        addView(view, params);
    }

    private void init(Context context) {
        actualMinRowHeight = (int) getResources().getDimension(R.dimen.table_min_row_head_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasureCreateLayout(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(Math.round(getYogaNode().getLayoutWidth()), Math.round(getYogaNode().getLayoutHeight()));
    }

    //这一步是为了控制表格宽度，1E21F表示不限定尺寸
    private void onMeasureCreateLayout(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // A positive expected width replaces the spec size, both as the width constraint and as
        // the overflow threshold below.
        if (expectTableWidth > 0) {
            widthSpecSize = expectTableWidth;
        }

        // In UNSPECIFIED mode neither width nor max width is set here, so values left on the node
        // by an earlier measure stay in effect.
        if (widthMode == MeasureSpec.EXACTLY) {
            getYogaNode().setWidth(widthSpecSize);
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            getYogaNode().setMaxWidth(widthSpecSize);
        }
        getYogaNode().setHeight(1E21F);
        getYogaNode().setMinHeight(actualMinRowHeight);
        getYogaNode().calculateLayout(1E21F, 1E21F);
        if (getYogaNode().getChildCount() <= 0) {
            return;
        }

        // Example: with width 1000, a last child at x 800 with width 300 ends at 1100, so the
        // layout is redone without width limits.
        YogaNode childNode = getYogaNode().getChildAt(getYogaNode().getChildCount() - 1);
        if ((childNode.getLayoutX() + childNode.getLayoutWidth()) > widthSpecSize) {
            //超出边界宽度，则取消宽度限制重新计算
            getYogaNode().setWidth(1E21F);
            getYogaNode().setMaxWidth(1E21F);
            getYogaNode().calculateLayout(1E21F, 1E21F);
        }
    }

    /**
     * Takes effect at the next measure; it does not request a new layout itself.
     */
    public void setExpectTableWidth(int expectTableWidth) {
        this.expectTableWidth = expectTableWidth;
    }
}
