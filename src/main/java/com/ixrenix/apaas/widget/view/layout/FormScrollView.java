/*
 * Makes a vertical scroll container for form layouts that can act as a clickable card. Children
 * are added and removed through the yoga layout that the base scroll class wraps, and each add
 * returns that child's yoga node. Touches are turned into one debounced click when a listener is
 * set. The outline clips the view to a square, 8 dp rounded or fully round shape, and a two-layer
 * background draws borders only on the chosen sides. Separator lines are drawn over the content
 * unless the direction is horizontal or the mode is one not listed in onDrawForeground.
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
import com.ixrenix.apaas.base.component.layout.ScrollViewS;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.utils.DisplayUtil;

import java.util.Date;

public class FormScrollView extends ScrollViewS implements FormViewBehavior<Void>, IFormLayout, ControlContainer {
    private OnLayoutClickListener clickListener;
    /**
     * Starts at -1 so the first click always passes the 1000 ms debounce.
     */
    private long lastTimestamp = -1;
    private String shape = "";
    private String mode = "";
    private String direction = "";
    private float downX;
    private float downY;
    /**
     * True from ACTION_DOWN until the finger moves past the touch slop, the gesture is cancelled
     * or the touch ends; only a pending tap becomes a click on ACTION_UP.
     */
    private boolean clickPending = false;
    /**
     * Kept so a later setbordersides call can remove the earlier round-corner listener instead of
     * stacking another one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener roundLayoutListener;

    public FormScrollView(Context context) {
        super(context);
        init(context);
    }

    public FormScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Stretches a child that is shorter than the viewport to the full height, so the whole
        // card area can take taps.
        setFillViewport(true);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    @Override
    public YogaNode appendView(View view, YogaLayoutS.LayoutParams params) {
        // Each add method goes through the container, then looks up the yoga node made for the
        // child so the caller can style it.
        this.addView(view, params);
        return getYogaLayout().getYogaNodeForView(view);
    }

    @Override
    public YogaNode insertView(View view, View anchorView, YogaLayoutS.LayoutParams params) {
        this.addView(view, anchorView, params);
        return getYogaLayout().getYogaNodeForView(view);
    }

    @Override
    public YogaNode insertView(View view, Integer index, YogaLayoutS.LayoutParams params) {
        this.addView(view, index, params);
        return getYogaLayout().getYogaNodeForView(view);
    }

    @Override
    public void deleteView(View view) {
        this.removeView(view);
    }

    @Override
    public void deleteAllViews() {
        this.removeAllViews();
    }

    @Override
    public Context getLayoutContext() {
        return getContext();
    }

    public void setClickListener(OnLayoutClickListener clickListener) {
        this.clickListener = clickListener;
        // A view that isn't clickable never gets performClick from touch, so clicks depend on a
        // listener being set.
        this.setClickable(clickListener != null);
    }


    @Override
    public boolean performClick() {
        // Without a layout listener this acts as a plain view click, with no debounce.
        if (clickListener == null) return super.performClick();
        //防重
        long curTimestamp = new Date().getTime();
        // Clicks at most 1000 ms apart are dropped, for example a click at t=5000 after one at
        // t=4500 returns false and leaves the timestamp unchanged.
        if (curTimestamp - lastTimestamp <= 1000) {
            return false;
        }
        lastTimestamp = curTimestamp;
        // Runs any standard OnClickListener before the layout listener is told.
        super.performClick();
        //? 这里performClick触发两面的listener是否需要, 还是只要layoutclicklistener就可以了
        clickListener.onClick(this);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to the parent when there is nothing to scroll and no
        // click to detect.
        if (!canScroll() && clickListener == null) {
            return false;
        }

        int action = event.getActionMasked();
        if (clickListener != null) {
            // Slop is the platform distance a finger may drift before a touch counts as a drag.
            float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (action == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                clickPending = true;
            } else if (action == MotionEvent.ACTION_MOVE
                    && (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)) {
                clickPending = false;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                clickPending = false;
            }
        }

        // With a listener set, an ACTION_UP that ends a tap without dragging becomes a click.
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            // The base class still sees ACTION_UP so it can end a scroll or fling; it may start
            // its own click, which the debounce then limits.
            super.onTouchEvent(event);
            if (clickPending) {
                performClick();
            }
            // Cleared so the next gesture has to start with a fresh ACTION_DOWN.
            clickPending = false;
            return true;
        }

        return super.onTouchEvent(event);
    }

    // 子view高度超出自身可用高度时才可滚动
    private boolean canScroll() {
        // Only the first child is measured, since a ScrollView holds a single direct child.
        View childView = this.getChildAt(0);
        if (childView != null) {
            int childHeight = childView.getHeight();
            // Padding counts against the space, for example a 500 px view with 10 px top and
            // bottom padding scrolls when the child is taller than 480 px.
            return getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
        }
        return false;
    }

    public void setShape(String shape) {
        this.shape = shape;
        // The outline is read each time the view is laid out, so getWidth and getHeight here are
        // the current size.
        this.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                switch (shape) {
                    case "roundrect":
                    case "rowcard":
                        int radius = DisplayUtil.dp2px(8);
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), radius);
                        break;
                    case "round":
                        // The radius is half the shorter side, for example 200×120 px gives 60 px,
                        // so the short edges become semicircles.
                        int minsize = getHeight() > getWidth() ? getWidth() : getHeight();
                        radius = (int) (minsize * 0.5f);
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), radius);
                        break;
                    default:
                        outline.setRoundRect(0, 0, getWidth(), getHeight(), 0);
                }
            }
        });
        this.setClipToOutline(true);
    }

    public void setBgColor(int bgColor) {
        this.setBackgroundColor(bgColor);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        // Horizontal layouts get no separators at all.
        if ("horizontal".equals(direction)) return;
        // An empty mode counts as plain; any other mode value draws no separators.
        if ("plain".equals(mode) || "card".equals(mode) || TextUtils.isEmpty(mode)) {
            // The rectangle is the view's bounds in its parent's coordinates, not its own.
            drawSepLines(canvas, new Rect(getLeft(), getTop(), getRight(), getBottom()));
        }
    }

    @Override
    public float getRadius() {
        // Uses the same radius rules as the outline set by setShape, for whichever shape was
        // stored last.
        int radius = 0;
        switch (shape) {
            case "roundrect":
            case "rowcard":
                radius = DisplayUtil.dp2px(8);
                break;
            case "round":
                int minsize = getHeight() > getWidth() ? getWidth() : getHeight();
                radius = (int) (minsize * 0.5f);
                break;
            case "rect":
            default:
                radius = 0;
        }

        return radius;
    }

    public void setbordersides(float border, int borderColor, int bgColor, final String shape, final String sides) {
        // The border width is given in dp and made into pixels, so every side shares one width.
        int width = DisplayUtil.dp2px(border);
        int left = sides.contains("left") ? width : 0;
        int top = sides.contains("top") ? width : 0;
        int bottom = sides.contains("bottom") ? width : 0;
        int right = sides.contains("right") ? width : 0;
        // The shape parameter, not the stored field, picks the sides; any shape other than "rect"
        // ignores the sides and gets the border on all four.
        if (!"rect".equals(shape)) left = top = right = bottom = width;
        // Removes the previous listener, whose round corners would otherwise keep updating
        // drawables that are no longer shown.
        if (roundLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(roundLayoutListener);
            roundLayoutListener = null;
        }
        GradientDrawable backgrounpdrawable = new GradientDrawable();
        GradientDrawable foregrounpdrawable = new GradientDrawable();

        // Only roundrect and round get rounded corners here; rowcard and every other value fall to
        // the zero-radius default.
        switch (shape) {
            case "roundrect":
                backgrounpdrawable.setCornerRadius(DisplayUtil.dp2px(8));
                foregrounpdrawable.setCornerRadius(DisplayUtil.dp2px(8));
                break;
            case "round":
                // Round corners need the final size, so the radius is set again after each layout
                // pass.
                roundLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int minsize = getHeight() > getWidth() ? getWidth() : getHeight();
                        int radius = (int) (minsize * 0.5f);
                        backgrounpdrawable.setCornerRadius(radius);
                        foregrounpdrawable.setCornerRadius(radius);
                    }
                };
                getViewTreeObserver().addOnGlobalLayoutListener(roundLayoutListener);
                break;
            case "rect":
                backgrounpdrawable.setCornerRadius(0);
                foregrounpdrawable.setCornerRadius(0);
            default:
                backgrounpdrawable.setCornerRadius(0);
                foregrounpdrawable.setCornerRadius(0);
        }

        // A bgColor of 0 means no fill was given, so the inner layer becomes white; either way the
        // outer layer takes the border color.
        if (bgColor == 0) {
            backgrounpdrawable.setColor(borderColor);
            foregrounpdrawable.setColor(ColorUtil.parseColor("white"));
        } else {
            backgrounpdrawable.setColor(borderColor);
            foregrounpdrawable.setColor(bgColor);
        }

        // 底层为边框色, 上层按边框宽度内缩
        Drawable[] layers = new Drawable[2];
        layers[0] = backgrounpdrawable;
        layers[1] = foregrounpdrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // Insetting the top layer by the border widths leaves the bottom layer visible only as a
        // strip on those sides.
        layerDrawable.setLayerInset(1, left, top, right, bottom);
        this.setBackground(layerDrawable);
    }

    /**
     * 刷新数据
     *
     * @param data
     */
    @Override
    public void refresh(FormViewData data) {

    }

    /**
     * 获取真实显示在页面上的view
     *
     * @return
     */
    @Override
    public View getView() {
        return this;
    }
}
