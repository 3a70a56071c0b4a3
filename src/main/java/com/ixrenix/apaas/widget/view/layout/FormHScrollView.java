/*
 * A horizontally scrolling form container whose add and insert methods add the child and then
 * return the Yoga node that getYogaLayout holds for it. setShape clips the view to a square,
 * rounded or pill outline. setbordersides paints a two-layer background whose upper layer is inset
 * by the border width, and setBgColor replaces that background with a flat color. Touches scroll
 * the content when it is wider than the view. Once a click listener is set, a tap that does not
 * move past the touch slop becomes a click, at most one per second. Separator lines are drawn over
 * the content unless direction is horizontal or mode is not plain, card or empty.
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
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.layout.HScrollViewS;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.utils.DisplayUtil;

import java.util.Date;

public class FormHScrollView extends HScrollViewS implements FormViewBehavior<Void>, IFormLayout, ControlContainer {
    /**
     * 最后点击时间
     */
    private long lastTimestamp = -1;

    /**
     * All three start empty: an empty shape gives a square outline and zero radius, and an empty
     * mode still draws separator lines.
     */
    private String shape = "";
    private String mode = "";
    private String direction = "";
    /**
     * Held so that a later setbordersides call with the round shape can unregister the earlier
     * listener before registering its own.
     */
    private ViewTreeObserver.OnGlobalLayoutListener roundLayoutListener;
    /**
     * Where the current touch went down, and whether it can still end as a click; a move past the
     * touch slop or a cancel clears clickPending.
     */
    private float downX;
    private float downY;
    private boolean clickPending = false;

    public FormHScrollView(Context context) {
        super(context);
        init(context);
    }

    public FormHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.setFillViewport(true);
    }
    public void setMode(String mode) {
        this.mode = mode;
    }
    public void setDirection(String direction) {
        this.direction = direction;
    }
    @Override
    public YogaNode appendView(View view, YogaLayoutS.LayoutParams layoutParams) {
        addView(view, layoutParams);
        // The node is looked up only after addView, from the layout that now holds the child.
        return this.getYogaLayout().getYogaNodeForView(view);
    }

    @Override
    public YogaNode insertView(View view, View virtual, YogaLayoutS.LayoutParams layoutParams) {
        addView(view, virtual, layoutParams);
        return this.getYogaLayout().getYogaNodeForView(view);
    }

    @Override
    public YogaNode insertView(View view, Integer index, YogaLayoutS.LayoutParams layoutParams) {
        addView(view, index, layoutParams);
        return this.getYogaLayout().getYogaNodeForView(view);
    }

    @Override
    public void deleteView(View view) {
        removeView(view);
    }

    @Override
    public void deleteAllViews() {
        removeAllViews();
    }

    @Override
    public Context getLayoutContext() {
        return getContext();
    }

    /**
     * A listener makes the view clickable and null makes it non-clickable; null also sends
     * performClick straight to the superclass and stops click tracking in onTouchEvent.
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
        // Clicks within 1000 ms of the last accepted one are dropped and return false;
        // lastTimestamp starts at -1, so the first click passes. For example, clicks at 5000 and
        // 5800 ms differ by 800, so the second is ignored, while one at 6001 ms is accepted.
        long currentTimestamp = new Date().getTime();
        if(currentTimestamp - lastTimestamp <= 1000){
            return false;
        }

        // Only accepted clicks move the timestamp, so taps that are ignored do not extend the
        // one-second window.
        lastTimestamp = currentTimestamp;

        super.performClick();

        clickListener.onClick(this);

        return true;
    }

    /**
     * Null means no click handling: touches are consumed only while the content is wide enough to
     * scroll.
     */
    private OnLayoutClickListener clickListener;

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData<Void> data) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With content that cannot scroll and no listener, every event returns false and is not
        // consumed by this view.
        if(canScroll() || clickListener != null){
            int action = event.getActionMasked();
            if (clickListener != null) {
                // Touch slop is the platform distance in px a finger may move before the touch
                // counts as a drag.
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                    clickPending = true;
                } else if (action == MotionEvent.ACTION_MOVE
                        && (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)) {
                    // A move past slop on either axis, for example a 12 px horizontal drag against
                    // an 8 px slop, makes the gesture a scroll, so its ACTION_UP will not click.
                    clickPending = false;
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    clickPending = false;
                }
            }
            // With a listener, ACTION_UP goes to the scroll handling, then a tap without dragging
            // becomes a click; it is consumed. Every other event goes to the scroll handling.
            if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
                super.onTouchEvent(event);
                if (clickPending) {
                    performClick();
                }
                // Cleared after every up, so the next gesture can click only if its own
                // ACTION_DOWN sets it again.
                clickPending = false;
                return true;
            }
            return super.onTouchEvent(event);
        };

        return false;
    }

    /**
     * 是否可以滑动
     */
    private boolean canScroll() {
        // Scrolling is possible when the first child plus horizontal padding is wider than the
        // view; a 300 px view with 20 px padding on each side and a 280 px child gives 300 < 320,
        // so it scrolls. With no child it returns false.
        View childView = getChildAt(0);
        if (null != childView) {
            int childWidth = childView.getWidth();
            return getWidth() < childWidth + getPaddingLeft() + getPaddingRight();
        }
        return false;
    }

    public void setShape(String shape) {
        //ViewOutlineProvider 设置圆角，并裁剪圆角
        this.shape = shape;
        // The provider reads getWidth and getHeight each time the outline is asked for, not when
        // setShape runs, so the corners follow the current size.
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
                        // rect, empty and any unknown shape all get a square outline.
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), 0);
                        break;
                }
            }
        });
        this.setClipToOutline(true);
    }
    public void setBgColor(int bgcolor) {
        // This takes the place of any layered border background set by setbordersides.
        this.setBackgroundColor(bgcolor);
    }
    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        // Horizontal direction draws no separators at all; for other directions they are drawn
        // only for plain, card or empty mode.
        if ("horizontal".equals(direction)) {
            return;
        }
        if ("plain".equals(mode) || "card".equals(mode) || TextUtils.isEmpty(mode)) {
            // The rectangle is this view's bounds in its parent's coordinates, not a rectangle
            // starting at 0,0.
            this.drawSepLines(canvas, new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom()));
        }
    }

    /**
     * Corner radius in px for the current shape; any shape other than roundrect, rowcard or round
     * returns 0.
     */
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
            case "rect":
                radiuspx = 0;
                break;
            case "round":
                // Same rule as the round outline: half the shorter side, truncated, so 75 by 200
                // px gives 37.
                radiuspx = getHeight() > getWidth() ? getWidth() : getHeight();
                radiuspx = (int) (radiuspx * 0.5);
                break;
            default:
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

        // side is matched by substring, so a value such as "left|top" turns on those two edges and
        // any edge not named gets width 0.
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
                if (roundLayoutListener != null) {
                    // Dropping the earlier listener means only the drawables made by this call get
                    // their radius set on layout.
                    getViewTreeObserver().removeOnGlobalLayoutListener(roundLayoutListener);
                }
                roundLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A global layout listener stays registered and runs after every layout
                        // pass, so the radius follows size changes; a 60 by 40 px view gets 20 px.
                        int radiuspx = getHeight() > getWidth() ? getWidth() : getHeight();
                        radiuspx = (int) (radiuspx * 0.5);

                        backgrounpdrawable.setCornerRadius(radiuspx);
                        foregrounpdrawable.setCornerRadius(radiuspx);
                    }
                };
                getViewTreeObserver().addOnGlobalLayoutListener(roundLayoutListener);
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

        // The insets are in px; for a rect shape with side "top" and a 2 px width only the top is
        // inset, leaving a 2 px strip of bg along that edge.
        layerDrawableBorder.setLayerInset(1,//上层按边框宽度内缩
                borderWidthLeft, borderWidthTop, borderWidthRight, borderWidthBottom);

        this.setBackground(layerDrawableBorder);
    }

}
