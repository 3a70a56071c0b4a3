/*
 * A ScrollView that holds an inner YogaLayoutS and passes child additions and removals on to it,
 * so content is laid out by Yoga inside a scrolling frame. Each constructor makes the content fill
 * the viewport, sets a white background and creates the inner layout with default params. When an
 * outer Yoga node is attached through setYogaNode or setYogaLayout, the inner layout's node goes
 * in at child index 0 of that node. The outer node's measure function is cleared first, because
 * Yoga does not let a node that has children keep a measure function.
 */
package com.ixrenix.apaas.base.component.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.facebook.yoga.YogaNode;

public class ScrollViewS extends ScrollView {

    /**
     * Inner content container; every add and remove method below delegates to it.
     */
    private YogaLayoutS yogaLayout;
    private YogaNode yogaNode;

    public YogaLayoutS getYogaLayout() {
        return yogaLayout;
    }

    /**
     * The measure function is cleared before the inner layout's node is attached at index 0, since
     * a Yoga node with children cannot measure itself.
     */
    public void setYogaNode(YogaNode yogaNode) {
        this.yogaNode = yogaNode;
        this.yogaNode.setMeasureFunction(null);
        if (yogaLayout != null) {
            this.yogaNode.addChildAt(yogaLayout.getYogaNode(), 0);
        }
    }

    public ScrollViewS(Context context) {
        this(context, null);
    }

    public ScrollViewS(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFillViewport(true) stretches the inner layout to the scroll view's height when its
        // content is shorter.
        setFillViewport(true);
        setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public ScrollViewS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public ScrollViewS(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFillViewport(true);
        setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    /**
     * Returns false when there is no inner layout; otherwise the inner layout gives the answer.
     */
    public boolean isContainView(View view) {
        if (yogaLayout == null) {
            return false;
        }
        return yogaLayout.isContainView(view);
    }

    /**
     * If an inner layout already exists, only params are applied to its node and view. Otherwise
     * the given layout is added with super.addView, so it becomes this ScrollView's direct child,
     * and any child at index 0 of the outer node is replaced by the layout's node.
     */
    public void setYogaLayout(YogaLayoutS yogaLayout, YogaLayoutS.LayoutParams params) {
        if (this.yogaLayout != null) {
            YogaLayoutS.applyLayoutParams(params, this.yogaLayout.getYogaNode(), this.yogaLayout);
        } else {
            this.yogaLayout = yogaLayout;
            this.yogaLayout.setBackgroundColor(0);
            super.addView(this.yogaLayout, -1, params);
            YogaLayoutS.applyLayoutParams(params, this.yogaLayout.getYogaNode(), this.yogaLayout);
            if (yogaNode != null) {
                yogaNode.setMeasureFunction(null);
                if (yogaNode.getChildCount() > 0) {
                    yogaNode.removeChildAt(0);
                }
                yogaNode.addChildAt(this.yogaLayout.getYogaNode(), 0);
            }
        }
    }

    /**
     * super.addView is needed here: this class's addView(View, int, LayoutParams) overload would
     * forward the layout into itself. Background 0 is fully transparent, so the scroll view's
     * white shows through, and index -1 appends.
     */
    private void createYogaLayout() {
        yogaLayout = new YogaLayoutS(getContext());
        yogaLayout.setBackgroundColor(0);
        YogaLayoutS.LayoutParams params = new YogaLayoutS.LayoutParams();
        super.addView(yogaLayout, -1, params);
    }


    /**
     * Reapplies params to the node and view of the existing inner layout, which must already be
     * set.
     */
    void setYogaLayoutParam(YogaLayoutS.LayoutParams params) {
        YogaLayoutS.applyLayoutParams(params, yogaLayout.getYogaNode(), yogaLayout);
    }

    /**
     * Each addView overload first creates a default inner layout if none is set, then hands the
     * child to it, so the child goes into the inner layout rather than straight into the
     * ScrollView.
     */
    public void addView(View child, YogaLayoutS.LayoutParams params) {
        if (yogaLayout == null) {
            YogaLayoutS layout = new YogaLayoutS(getContext());
            YogaLayoutS.LayoutParams params1 = new YogaLayoutS.LayoutParams();
            setYogaLayout(layout, params1);
        }
        yogaLayout.addView(child, params);
    }

    public void addView(View key, View value, YogaLayoutS.LayoutParams params) {
        if (yogaLayout == null) {
            YogaLayoutS layout = new YogaLayoutS(getContext());
            YogaLayoutS.LayoutParams params1 = new YogaLayoutS.LayoutParams();
            setYogaLayout(layout, params1);
        }
        yogaLayout.addView(key, value, params);
    }

    public void addView(View child, int index, YogaLayoutS.LayoutParams params) {
        if (yogaLayout == null) {
            YogaLayoutS layout = new YogaLayoutS(getContext());
            YogaLayoutS.LayoutParams params1 = new YogaLayoutS.LayoutParams();
            setYogaLayout(layout, params1);
        }
        yogaLayout.addView(child, index, params);
    }

    // 移除操作都作用于内部的 YogaLayoutS
    @Override
    public void removeView(View view) {
        yogaLayout.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        yogaLayout.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        yogaLayout.removeViewInLayout(view);
    }

    @Override
    public void removeViews(int start, int count) {
        yogaLayout.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        yogaLayout.removeViewsInLayout(start, count);
    }

    @Override
    public void removeAllViews() {
        // Clears the inner layout's children while the inner layout itself stays attached.
        yogaLayout.removeAllViews();
    }

}
