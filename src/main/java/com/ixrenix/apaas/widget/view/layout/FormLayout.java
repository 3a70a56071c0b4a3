/*
 * A Yoga form container that adds and removes children and returns the Yoga node it holds for each
 * added view. setShape clips the view to an outline, setbordersides paints a two-layer background
 * whose upper layer is inset by the border width, and setBgColor replaces that background with a
 * flat color. Card mode gives square and unknown shapes a 5 dp corner in both the outline and
 * getRadius. Every ACTION_UP goes to performClick, which allows at most one click per second while
 * a listener is set and otherwise uses the superclass. Separator lines are drawn unless direction
 * is horizontal or mode is not plain, card or empty.
 */
package com.ixrenix.apaas.widget.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.utils.DisplayUtil;

import java.util.Date;

public class FormLayout extends YogaLayoutS implements IFormLayout, FormViewBehavior<Void>, ControlContainer {
    /**
     * Besides the separator rule, mode changes corners: card gives rect and unknown shapes a 5 dp
     * radius.
     */
    private String mode = "";
    public void setMode(String mode) {
        this.mode = mode;
    }


    public FormLayout(Context context) {
        super(context);
    }

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public YogaNode appendView(View view, LayoutParams layoutParams) {
        this.addView(view, layoutParams);
        return this.getYogaNodeForView(view);
    }

    @Override
    public YogaNode insertView(View view, View virtual, LayoutParams layoutParams) {
        this.addView(view, virtual, layoutParams);
        return this.getYogaNodeForView(view);
    }

    @Override
    public YogaNode insertView(View view, Integer index, LayoutParams layoutParams) {
        this.addView(view, index, layoutParams);
        return this.getYogaNodeForView(view);
    }

    @Override
    public void deleteView(View view) {
        super.removeView(view);
    }

    @Override
    public void deleteAllViews() {
        super.removeAllViews();
    }

    @Override
    public Context getLayoutContext() {
        return getContext();
    }

    @Override
    public boolean isContainView(View view) {
        return super.isContainView(view);
    }

    /**
     * A listener makes the view clickable and null makes it non-clickable; null also makes
     * onTouchEvent leave events other than ACTION_UP unconsumed.
     */
    public void setClickListener(final OnLayoutClickListener clickListener){
        this.clickListener = clickListener;
        setClickable(clickListener != null);

    }

    @Override
    public boolean performClick() {
        if(clickListener == null){
            return super.performClick();
        }
        // Clicks within 1000 ms of the last accepted one return false; starting at -1 lets the
        // first through. At 5000 and 5800 ms the second is dropped, at 6001 ms it passes.
        long currentTimestamp = new Date().getTime();
        if(currentTimestamp - lastTimestamp <= 1000){
            return false;
        }

        // Only accepted clicks move the timestamp, so rejected taps do not extend the window.
        lastTimestamp = currentTimestamp;

        super.performClick();

        clickListener.onClick(this);

        return true;
    }

    /**
     * 最后点击时间
     */
    private long lastTimestamp = -1;

    private String shape = "";
    private OnLayoutClickListener clickListener;
    /**
     * Kept so each setbordersides call can unregister the round-shape listener from the call
     * before, whatever the new shape is.
     */
    private ViewTreeObserver.OnGlobalLayoutListener roundBorderListener;

    public void setShape(String shape) {
        //ViewOutlineProvider 设置圆角，并裁剪圆角
        this.shape = shape;
        this.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int radiuspx = 0;
                switch (shape) {
                    case "roundrect":
                    case "rowcard":
                        // 设置圆角
                        radiuspx = DisplayUtil.dp2px(8);
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), radiuspx);
                        break;
                    case "round":
                        radiuspx = getHeight() > getWidth() ? getWidth() : getHeight();
                        // Half the shorter side is the px radius. A 100 by 300 px view gives
                        // 50 px.
                        radiuspx = (int) (radiuspx * 0.5);

                        outline.setRoundRect(0, 0, getWidth(), getHeight(), radiuspx);
                        break;
                    case "rect":
                    default:
                        // 其余形状只对card模式设置圆角
                        if ("card".equals(mode)) {
                            radiuspx = DisplayUtil.dp2px(5);
                            outline.setRoundRect(0, 0, getWidth(), getHeight(), radiuspx);
                        } else {
                            outline.setRoundRect(0, 0, getWidth(), getHeight(), 0);
                        }
                        break;
                }
            }
        });
        this.setClipToOutline(true);
    }
    public void setBgColor(int bgcolor) {
        this.setBackgroundColor(bgcolor);
    }

    private String direction = "";
    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // No movement check is made, so any up event, including one that ends a drag, reaches
            // performClick and its result decides whether the event is consumed.
            return performClick();
        } else {
            if(clickListener != null){
                // Consuming ACTION_DOWN and moves while a listener is set keeps the gesture coming
                // to this view, so the ACTION_UP that clicks arrives here.
                return true;
            }
            return false;
        }

    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if ("horizontal".equals(direction)) {
            return;
        }
        if ("plain".equals(mode) || "card".equals(mode) || TextUtils.isEmpty(mode)) {
            // The rectangle is this view's bounds in its parent's coordinates, not a rectangle
            // starting at 0,0.
            this.drawSepLines(canvas, new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom()));
        }


    }

    @Override
    public float getRadius() {
        String shape = this.shape;
        float radiuspx = 0;
        switch (shape) {
            case "roundrect":
            case "rowcard":
                // 设置圆角
                radiuspx = DisplayUtil.dp2px(8);
                break;
            case "round":
                // Half the shorter side, truncated, as in the round outline: 75 by 200 px gives
                // 37.
                radiuspx = getHeight() > getWidth() ? getWidth() : getHeight();
                radiuspx = (int) (radiuspx * 0.5);
                break;
            case "rect":
            default:
                // Matches the outline: 5 dp in card mode, 0 otherwise.
                if ("card".equals(mode)) {
                    radiuspx = DisplayUtil.dp2px(5);
                }
                else
                {
                    radiuspx = 0;
                }

                break;
        }
        return radiuspx;
    }

    /**
     * 设置边框
     */
    public void setbordersides(float widthDpi, int bg, int fg, final String shape, String side) {
        //view background 本身就是画布
        int borderWidth = DisplayUtil.dp2px(widthDpi);

        // side is matched by substring, so "left|top" turns on those two edges and any edge not
        // named gets width 0.
        int borderWidthLeft =  side.contains("left") ? borderWidth : 0;
        int borderWidthTop =  side.contains("top") ? borderWidth : 0;
        int borderWidthBottom =  side.contains("bottom") ? borderWidth : 0;
        int borderWidthRight = side.contains("right") ? borderWidth : 0;

        // 非直角形状四边均有边框
        if (!"rect".equals(shape)) {
            borderWidthLeft = borderWidth;
            borderWidthTop = borderWidth;
            borderWidthBottom = borderWidth;
            borderWidthRight = borderWidth;
        }

        // The old listener is removed before the new shape is checked, so a switch from round to
        // any other shape also stops the old radius updates.
        if (roundBorderListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(roundBorderListener);
            roundBorderListener = null;
        }

        // The lower layer, filled with bg, shows only in the inset gap around the upper layer,
        // filled with fg, and that gap is the visible border.
        GradientDrawable backgrounpdrawable = new GradientDrawable(); //底层
        GradientDrawable foregrounpdrawable = new GradientDrawable(); //上层

        switch (shape) {
            case "roundrect":
                // 设置圆角
                float radius = DisplayUtil.dp2px(8);

                backgrounpdrawable.setCornerRadius(radius);
                foregrounpdrawable.setCornerRadius(radius);
                break;
            case "round":
                // 布局完成后按短边的一半设置圆角
                roundBorderListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs after every layout pass while registered, so the radius follows
                        // size changes; a 60 by 40 px view gets 20 px.
                        int radiuspx = getHeight() > getWidth() ? getWidth() : getHeight();
                        radiuspx = (int) (radiuspx * 0.5);

                        backgrounpdrawable.setCornerRadius(radiuspx);
                        foregrounpdrawable.setCornerRadius(radiuspx);
                    }
                };
                getViewTreeObserver().addOnGlobalLayoutListener(roundBorderListener);
                break;
            case "rect":
                // 设置无圆角
                backgrounpdrawable.setCornerRadius(0);
                foregrounpdrawable.setCornerRadius(0);
            default:
                // 默认无圆角
                backgrounpdrawable.setCornerRadius(0);
                foregrounpdrawable.setCornerRadius(0);
                break;
        }
        // A fg of 0, which is a fully transparent color, counts as unset, and the upper layer is
        // filled with the color ColorUtil parses from "white".
        if (fg == 0) {
            backgrounpdrawable.setColor(bg);
            foregrounpdrawable.setColor(ColorUtil.parseColor("white"));
        } else {
            backgrounpdrawable.setColor(bg);
            foregrounpdrawable.setColor(fg);
        }

        Drawable[] layers = new Drawable[2];
        layers[0] = backgrounpdrawable;
        layers[1] = foregrounpdrawable;
        LayerDrawable layerDrawableBorder = new LayerDrawable(layers);

        // The insets are in px; for a rect shape with side "bottom" and a 2 px width only the
        // bottom is inset, leaving a 2 px strip of bg there.
        layerDrawableBorder.setLayerInset(1,//上层按边框宽度内缩
                borderWidthLeft, borderWidthTop, borderWidthRight, borderWidthBottom);

        this.setBackground(layerDrawableBorder);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData<Void> data) {

    }

    @Override
    public void setReadonly(boolean readonly) {

    }
}
