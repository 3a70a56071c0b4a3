/*
 * Horizontal scroll view whose single direct child is an inner YogaLayoutS, built in every
 * constructor. The addView overloads and remove overrides forward to that inner layout, so content
 * views are laid out by Yoga inside the scrolling area. setYogaNode hooks the inner layout's node
 * under an outer Yoga node so the scroll content takes part in the outer layout pass.
 */
package com.ixrenix.apaas.base.component.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.facebook.yoga.YogaNode;

public class HScrollViewS extends HorizontalScrollView {

    private YogaLayoutS yogaLayout;
    private YogaNode yogaNode;

    public YogaLayoutS getYogaLayout() {
        return yogaLayout;
    }

    /**
     * The node must be non-null. Its measure function is cleared first because Yoga does not allow
     * a node with a measure function to have children. The inner node then becomes child 0.
     */
    public void setYogaNode(YogaNode yogaNode) {
        this.yogaNode = yogaNode;
        this.yogaNode.setMeasureFunction(null);
        if(this.yogaLayout != null) {
            this.yogaNode.addChildAt(this.yogaLayout.getYogaNode(), 0);
        }
    }

    public HScrollViewS(Context context) {
        this(context, null);
    }

    public HScrollViewS(Context context,AttributeSet attrs) {
        super(context,attrs);
        // Fill-viewport stretches the inner layout to the visible width when its content is
        // narrower.
        this.setFillViewport(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public HScrollViewS(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
        this.setFillViewport(true);
        this.setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public HScrollViewS(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setFillViewport(true);
        this.setBackgroundColor(Color.WHITE);
        createYogaLayout();
    }

    public boolean isContainView(View v){
        if (yogaLayout==null)
            return false;
        return yogaLayout.isContainView(v);
    }

    /**
     * When an inner layout already exists, only the params are applied to it and yogaLayoutS is
     * left unattached. Otherwise the new layout is added and sized from the params, and if a node
     * was set, it replaces that node's first child.
     */
    public void setYogaLayout(YogaLayoutS yogaLayoutS, YogaLayoutS.LayoutParams layoutParams){
        if(this.yogaLayout!=null){
            YogaLayoutS.applyLayoutParams(layoutParams,this.yogaLayout.getYogaNode(),this.yogaLayout);
            return;
        }
        this.yogaLayout=yogaLayoutS;
        this.yogaLayout.setBackgroundColor(Color.TRANSPARENT);
        super.addView(yogaLayoutS,-1,layoutParams);
        YogaLayoutS.applyLayoutParams(layoutParams,this.yogaLayout.getYogaNode(),this.yogaLayout);
        if (this.yogaNode != null) {
            this.yogaNode.setMeasureFunction(null);
            if(this.yogaNode.getChildCount() > 0) {
                this.yogaNode.removeChildAt(0);
            }

            this.yogaNode.addChildAt(this.yogaLayout.getYogaNode(), 0);
        }
    }

    private void createYogaLayout(){
        yogaLayout = new YogaLayoutS(getContext());
        yogaLayout.setBackgroundColor(Color.TRANSPARENT);
        YogaLayoutS.LayoutParams lp = new YogaLayoutS.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        // A WRAP_CONTENT width lets the content grow past the visible width so it can scroll.
        // super.addView adds the layout as the scroll view's one permitted direct child, bypassing
        // the forwarding overloads.
        super.addView(yogaLayout,-1,lp);
    }

    void setYogaLayoutParam(YogaLayoutS.LayoutParams layoutParams){
        YogaLayoutS.applyLayoutParams(layoutParams,yogaLayout.getYogaNode(),yogaLayout);
    }


    /**
     * Children go into the inner layout, never into the scroll view itself.
     */
    public void addView(View child, YogaLayoutS.LayoutParams params) {
        if(yogaLayout == null){
            this.setYogaLayout(new YogaLayoutS(getContext()),new YogaLayoutS.LayoutParams());
        }

        yogaLayout.addView(child,params);
    }

    public void addView(View child, View view, YogaLayoutS.LayoutParams params) {
        if(yogaLayout == null){
            this.setYogaLayout(new YogaLayoutS(getContext()),new YogaLayoutS.LayoutParams());
        }

        yogaLayout.addView(child, view, params);
    }

    public void addView(View view, int index, YogaLayoutS.LayoutParams lp) {
        if(yogaLayout == null){
            this.setYogaLayout(new YogaLayoutS(getContext()),new YogaLayoutS.LayoutParams());
        }

        yogaLayout.addView(view, index, lp);
    }

    /**
     * Removals are forwarded too, so the inner layout stays attached, and removeAllViews empties
     * it rather than detaching it.
     */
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
        yogaLayout.removeAllViews();
    }
}
