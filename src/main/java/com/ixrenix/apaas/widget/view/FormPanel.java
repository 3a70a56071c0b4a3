/*
 * Builds a form section with a header row above a nested Yoga container that holds the section's
 * child views. The header row is inflated from a layout resource and can show a title, icon, tips
 * button, side indicator, extra buttons and a fold arrow. Every add, insert, remove and delete
 * call made through the container interfaces goes to the nested container, so the panel's own
 * children are added only through the superclass methods. The nested container is not attached
 * when the panel is built; setPanelFold(true) attaches it, and tapping a foldable header toggles
 * it and tells the observable that the height changed. The padding, border and background setters
 * rewrite the container's layout params and drawable, and onDrawForeground draws separator lines
 * unless the direction is horizontal.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.layout.FormLayoutJustifyContent;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS.LayoutParams.YogaNodeKey;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.util.TipsDialog;
import com.ixrenix.apaas.widget.view.layout.ControlContainer;

/**
 * Starts with the content folded: isChildVisible is false and containerView is not yet a child, so
 * nothing in the container shows until setPanelFold(true) runs.
 */
public class FormPanel extends YogaLayoutS  implements FormViewBehavior<Void>, IFormLayout, ControlContainer {
    /**
     * Compared only against literals such as "card", "plain" and "horizontal"; the empty default
     * matches none of them except where TextUtils.isEmpty is checked.
     */
    private String mode = "";
    private String style = "";
    private String direction = "";
    /**
     * Mirrors whether containerView is currently attached to this panel; setPanelFold keeps the
     * two in step.
     */
    private boolean isChildVisible = false;
    /**
     * Header row inflated in init; it also becomes the click target once setPanelFoldable is
     * called.
     */
    private View    panelLayout;

    private ImageView           panelIcon;
    private LinearLayout        panelTitleContainer;
    private TextView            panelTitle;
    private ImageView           panelTips;
    private View panelIndicator;
    private ImageView           panelArrow;
    private ViewGroup           panelArrowContainer;
    private LinearLayout        panelButtonContainer;

    /**
     * Kept for the panel's lifetime so the padding and margins written by the setters travel with
     * containerView each time it is re-attached.
     */
    private YogaLayoutS.LayoutParams          containerParams;
    private ViewObservable      observable = null;
    private YogaLayoutS                     containerView;
    /**
     * Pixel padding from the last setContentPadding call, with the border width known at that
     * moment already added to left and right; setContentViewBackground reads it.
     */
    private Rect                padding = new Rect(0 ,0, 0 ,0);
    /**
     * Pixel width of the last positive border; a later setContentPadding adds it to the left and
     * right padding.
     */
    private int                 borderWidth = 0;

    public FormPanel( Context context) {
        super(context);
        init(context, "", "");
    }

    public FormPanel( Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, "", "");
    }

    public FormPanel( Context context, String mode, String style) {
        super(context);
        init(context, mode, style);
    }

    /**
     * Uses super.addView because this class overrides addView(View, LayoutParams) to forward into
     * containerView, which would add the container into itself.
     */
    private void addContainerView()
    {
        super.addView(containerView, containerParams);
    }

    /**
     * Uses super.removeView because the overridden removeView only touches containerView's
     * children.
     */
    private void removeContainerView()
    {
        super.removeView(containerView);
    }

    private void init(Context context, String mode, String style) {
        // setMode must run before setStyle, because setStyle reads mode to force the "card" style.
        this.setMode(mode);
        this.setStyle(style);

        setBackgroundColor(ColorUtil.parseColor("#00FFFFF"));

        // Inflated without attaching, so it can be added below with explicit Yoga params.
        panelLayout = LayoutInflater.from(context).inflate(R.layout.layout_panel,this, false);
        panelIndicator = panelLayout.findViewById(R.id.panel_indicator);
        panelIcon = panelLayout.findViewById(R.id.panel_icon);
        panelTitleContainer = panelLayout.findViewById(R.id.panel_title_container);
        panelTitle = panelLayout.findViewById(R.id.panel_title);
        panelTips = panelLayout.findViewById(R.id.panel_tips);
        panelButtonContainer = panelLayout.findViewById(R.id.panel_button_container);
        panelArrowContainer = panelLayout.findViewById(R.id.panel_arrow_container);
        panelArrow = panelLayout.findViewById(R.id.panel_arrow);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the header spans the full width and wraps
        // its height, and it is added first so it sits above the container.
        super.addView(panelLayout, new YogaLayoutS.LayoutParams(-1, -2));

        // flexGrow 1 lets the container take the remaining space, and flexShrink 0 keeps it from
        // shrinking below its content.
        containerParams = new YogaLayoutS.LayoutParams(-1, -2);
        //flex:1;
        containerParams.setParam(YogaNodeKey.flexGrow, 1);
        containerParams.setParam(YogaNodeKey.flexShrink, 0);
        containerView = new YogaLayoutS(context);

        // In card style the container gets 12dp side margins and a 12dp rounded background with
        // outline clipping, so children are clipped to the corners. setContentViewBackground later
        // copies this radius.
        if ("card".equals(this.style)) {
            containerParams.setParam(YogaNodeKey.marginLeft, DisplayUtil.dp2px(12));
            containerParams.setParam(YogaNodeKey.marginRight, DisplayUtil.dp2px(12));

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DisplayUtil.dp2px(12));
            containerView.setBackground(drawable);
            containerView.setClipToOutline(true);
        }
    }

    public void setTitle(String title) {
        // A null or empty title hides the title view instead of showing blank text.
        if (title != null && !title.isEmpty()) {
            this.panelTitle.setVisibility(View.VISIBLE);
            this.panelTitle.setText(title);
        } else {
            this.panelTitle.setVisibility(View.GONE);
        }
    }

    public void setIndicatorVisible(Boolean visible) {
        panelIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIndicatorColor(String color) {
        int indicatorColor;
        // A null or empty color leaves the indicator's current background untouched; otherwise
        // fill and 1dp stroke share the color, with 2dp corners.
        if (color != null && !color.isEmpty()) {
            indicatorColor = ColorUtil.parseColor(color);

            GradientDrawable drawable = new GradientDrawable();
            // 设置形状为矩形
            drawable.setShape(GradientDrawable.RECTANGLE);
            // 设置圆角
            drawable.setCornerRadius(DisplayUtil.dp2px(2));
            // 设置背景颜色
            drawable.setColor(indicatorColor);
            // 设置框边
            drawable.setStroke(DisplayUtil.dp2px(1), indicatorColor);

            panelIndicator.setBackground(drawable);
        }
    }

    public void setIcon(String icon, String iconColor) {
        // A null or empty icon leaves the icon view as it was; an empty iconColor falls back to
        // the primary color resource, and the bitmap is requested at size 18.
        if (icon != null && !icon.isEmpty()) {
            int color;
            if (iconColor.isEmpty()) {
                color = getContext().getResources().getColor(R.color.primary);
            } else {
                color = ColorUtil.parseColor(iconColor);
            }

            panelIcon.setVisibility(View.VISIBLE);
            panelIcon.setImageBitmap(IconDataManager.INSTANCE.getIcon(getContext(), icon, color, 18));
        }
    }

    public void setTips(String tips) {
        if (tips != null && !tips.isEmpty()) {
            panelTips.setVisibility(View.VISIBLE);

            //默认右边留空
            LinearLayout.LayoutParams tipsParams = (LinearLayout.LayoutParams) panelTips.getLayoutParams();
            // Relies on the tips view having a fixed width in the layout. The title reserves that
            // width as its right margin, and a negative left margin pulls the tips icon back into
            // that slot. For a width of 20px, the title gets rightMargin 20 and the tips icon
            // leftMargin -20.
            tipsParams.leftMargin = tipsParams.width * -1;
            panelTips.setLayoutParams(tipsParams);

            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) panelTitle.getLayoutParams();
            titleParams.rightMargin = tipsParams.width;
            panelTitle.setLayoutParams(titleParams);

            // 扩大触摸区域
            panelTips.post(new Runnable() {
                @Override
                public void run() {
                    int expansion = DisplayUtil.dp2px(10);
                    Rect delegateArea = new Rect();
                    panelTips.getHitRect(delegateArea);

                    // 增大区域
                    delegateArea.left -= expansion;
                    delegateArea.top -= expansion;
                    delegateArea.right += expansion;
                    delegateArea.bottom += expansion;

                    // 给 titleContainer 设置 TouchDelegate
                    ViewGroup parentView = findViewById(R.id.panel_title_container);
                    parentView.setTouchDelegate(new TouchDelegate(delegateArea, panelTips));
                }
            });

            panelTips.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {

                    // Opens a dialog titled with the current title text and showing the tips text;
                    // neither button result triggers anything beyond closing.
                    TipsDialog.Companion.openTips(getContext(), panelTitle.getText().toString(), tips, (type -> {
                        if (type == TipDialog.ButtonType.NEGATIVE) {
                        } else if (type == TipDialog.ButtonType.POSITIVE) {
                        }
                        return null;
                    }));
                }
            });
        }
    }

    public void addButton(View view, String width) {
        // The width string is read as whole dp and defaults to 36dp when null or empty; a
        // non-integer string makes Integer.parseInt throw NumberFormatException. Buttons fill the
        // container's height, and the container is shown on the first add.
        int panelWidth = DisplayUtil.dp2px(36);
        if (width != null && !width.isEmpty()) {
            panelWidth = DisplayUtil.dp2px(Integer.parseInt(width));
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(panelWidth, -1);
        panelButtonContainer.addView(view, layoutParams);
        panelButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The stored observable is notified only from setPanelFold, after the container is attached or
     * detached.
     */
    public void setObservable(ViewObservable observable) {
        this.observable = observable;
    }

    /**
     * Returns the Yoga node that containerView made for the view, so the caller can style that
     * node directly.
     */
    @Override
    public YogaNode appendView(View view, LayoutParams params) {
        containerView.addView(view, params);
        return containerView.getYogaNodeForView(view);
    }

    @Override
    public YogaNode insertView(View view, View anchorView, LayoutParams params) {
        containerView.addView(view, anchorView, params);
        return containerView.getYogaNodeForView(view);
    }

    @Override
    public YogaNode insertView(View view, Integer index, LayoutParams params) {
        containerView.addView(view, index, params);
        return containerView.getYogaNodeForView(view);
    }

    @Override
    public void deleteView(View view) {
        containerView.removeView(view);
    }

    /**
     * Redirects the generic addView overload into the container, so callers cannot attach views
     * beside the header through it.
     */
    public void addView(View view, LayoutParams layoutParams) {
        containerView.addView(view, layoutParams);
    }

    @Override
    public void invalidate(View view) {
        containerView.invalidate(view);
    }

    @Override
    public void deleteAllViews() {
        // Goes through the overridden removeAllViews, so only the container's children are cleared
        // and the header remains.
        this.removeAllViews();
    }

    @Override
    public void removeAllViews() {
        containerView.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        containerView.removeView(view);
    }

    @Override
    public Context getLayoutContext() {
        return getContext();
    }

    @Override
    public boolean isContainView(View view) {
        return containerView.isContainView(view);
    }

    public void setPanelFoldable() {
        // Shows the arrow as a 16-size chevron-right icon in the text3 color. Each header tap
        // flips the current fold state.
        panelArrowContainer.setVisibility(View.VISIBLE);
        panelArrow.setImageBitmap(IconDataManager.INSTANCE.getIcon(getContext(), "chevron-right", getContext().getResources().getColor(R.color.text3),16));
        panelLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                setPanelFold(!isChildVisible);
            }
        });
    }

    public void setPanelFold(boolean isChildVisible)
    {
        // The guard keeps the arrow in step, because rotationBy is relative. Repeating true
        // without it would turn the arrow another 90 degrees. For example, the first call with
        // true goes from false to true, turns the arrow from 0 to 90 and attaches the container.
        if (isChildVisible == this.isChildVisible) {
            return ;
        }
        this.isChildVisible = isChildVisible;

        if (isChildVisible) {
            this.panelArrow.animate().rotationBy(90).setDuration(300).start();
            //添加至容器
            if (!super.isContainView(this.containerView)) {
                addContainerView();
            }
        } else {
            this.panelArrow.animate().rotationBy(-90).setDuration(300).start();
            if (super.isContainView(this.containerView)) {
                removeContainerView();
            }
        }

        // Invalidates and then notifies the observable, since attaching or detaching the container
        // changes the panel's height.
        this.invalidate();
        if (observable != null) {
            observable.onViewHeightChange();
        }
    }

    /**
     * 分组区域的样式
     * @param mode 模式：商务卡片：card  普通:plain
     */

    private void setMode(String mode)
    {
        this.mode = mode;
    }

    private void setStyle(String style) {
        this.style = style;
        // Mode "card" overrides whatever style was passed, so init's card branch also runs for
        // card mode.
        if (this.mode.equals("card")) {
            this.style = this.mode;
        }
    }


    /**
     * 设置方向
     * @param direction 方向：水平horizontal 垂直：vertical
     */
    public  void setDirection(String direction) {
        this.direction = direction;
        // Only "horizontal" gives a row layout; any other value, including null, gives a column.
        // The stored direction also turns off separator drawing.
        containerView.getYogaNode().setFlexDirection("horizontal".equals(direction) ? YogaFlexDirection.ROW : YogaFlexDirection.COLUMN);
    }

    /**
     * 设置内容区域的对齐（start, center, end, space-around, space-between,space-evenly）
     * <span data-enum>
     *		@list	start: 内容对齐到容器的起始位置。
     *					center: 内容对齐到容器的中间位置。
     *					end: 内容对齐到容器的结束位置。
     *					space-around: 元素间均衡分布，每个元素两侧具有相等间距。
     *					space-between: 元素间均衡分布，没有边界间隙
     *					space-evenly：元素间均衡分布，且均有间隔。
     *	</span>
     * @param justifyContent
     */
    public void setJustifycontent(String justifyContent) {
        FormLayoutJustifyContent justifyContentValue = FormLayoutJustifyContent.match(justifyContent);
        // Strings that FormLayoutJustifyContent.match does not recognise leave the current
        // justification unchanged.
        if (justifyContentValue != null) {
            containerView.getYogaNode().setJustifyContent(justifyContentValue.getYogaValue());
        }
    }

    /**
     * 设置内容区域内边距，值单位为dp
     * @param left 左
     * @param top 上
     * @param right 右
     * @param bottom 下
     */
    public void setContentPadding(int left,int top,int right,int bottom)
    {
        int   paddingLeft,paddingTop,paddingRight,paddingBottom;

        // Only the horizontal sides add the current border width so that content clears the left
        // and right border strips. For example, where 8dp converts to 16px and borderWidth is 2px,
        // paddingLeft becomes 18.
        paddingLeft   = DisplayUtil.dp2px(left) + this.borderWidth;
        paddingTop    = DisplayUtil.dp2px(top);
        paddingRight  = DisplayUtil.dp2px(right) + this.borderWidth;
        paddingBottom = DisplayUtil.dp2px(bottom);
        this.padding  = new Rect(paddingLeft, paddingTop,paddingRight,paddingBottom);

        // Written into containerParams, so the padding takes effect when the container is laid out
        // or re-attached with these params.
        containerParams.setParam(YogaNodeKey.paddingLeft,  paddingLeft);
        containerParams.setParam(YogaNodeKey.paddingTop,   paddingTop);
        containerParams.setParam(YogaNodeKey.paddingRight,  paddingRight);
        containerParams.setParam(YogaNodeKey.paddingBottom,  paddingBottom);
    }

    /**
     * 内容区设置背景色
     * @param fill 面板填充颜色
     */
    public void setContentViewBackground(int fill, int borderWidth, int borderColor, String borderSides) {
        //处理圆角
        Drawable bg = containerView.getBackground();
        // 创建背景 Drawable
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // Copies the corner radius of an existing GradientDrawable background, such as the 12dp
        // card background, so the new fill keeps the rounded corners.
        if (bg instanceof GradientDrawable) {
            backgroundDrawable.setCornerRadius(((GradientDrawable) bg).getCornerRadius());
        }
        backgroundDrawable.setColor(fill);
        // With no positive border, only the fill is applied; padding and the stored borderWidth
        // keep their previous values.
        if (borderWidth <= 0) {
            containerView.setBackground(backgroundDrawable);
            return;
        }

        int newBorderWidth = DisplayUtil.dp2px(borderWidth);
        this.borderWidth = newBorderWidth;
        // padding.left and padding.right already hold the border width known when
        // setContentPadding ran; the new width is added on top of them here.
        int paddingLeft = this.padding.left;
        int paddingRight = this.padding.right;

        int borderLeft,borderTop, borderRight,borderBottom;
        // A null or empty borderSides means all four sides. Otherwise each side is matched by
        // substring, so "left,bottom" draws those two. Only left and right also widen the padding.
        if (TextUtils.isEmpty(borderSides)) {
            paddingLeft = paddingLeft + this.borderWidth;
            paddingRight = paddingRight + this.borderWidth;
            containerParams.setParam(YogaNodeKey.paddingLeft,  paddingLeft);
            containerParams.setParam(YogaNodeKey.paddingRight,  paddingRight);
            borderLeft = borderTop = borderRight = borderBottom = this.borderWidth;
        } else {
            if (borderSides.contains("left")) {
                paddingLeft = paddingLeft + newBorderWidth;
                containerParams.setParam(YogaNodeKey.paddingLeft,  paddingLeft);
                borderLeft = this.borderWidth;
            } else {
                borderLeft = 0;
            }
            if (borderSides.contains("right")) {
                paddingRight = paddingRight + newBorderWidth;
                containerParams.setParam(YogaNodeKey.paddingRight,  paddingRight);
                borderRight = this.borderWidth;
            } else {
                borderRight = 0;
            }
            borderTop = borderSides.contains("top") ? this.borderWidth : 0;
            borderBottom = borderSides.contains("bottom") ? this.borderWidth : 0;
        }

        // 创建背景 Drawable
        GradientDrawable colorDrawable = new GradientDrawable();
        // The bottom layer is a filled rectangle in borderColor with the same radius, which shows
        // through wherever the fill layer is inset.
        if (bg instanceof GradientDrawable) {
            colorDrawable.setCornerRadius(((GradientDrawable) bg).getCornerRadius());
        }
        colorDrawable.setColor(borderColor);

        // 将 backgroundDrawable 和 colorDrawable 合并成 LayerDrawable
        Drawable[] layers = {
                colorDrawable,
                backgroundDrawable
        };
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // 设置 backgroundDrawable 的 inset，露出底层的边框颜色
        layerDrawable.setLayerInset(1, borderLeft, borderTop, borderRight, borderBottom);

        containerView.setBackground(layerDrawable);
    }

    /**
     * 背景颜色
     * @param color
     */
    public void setBackground(int color, String corner) {
        // Any value other than "roundrect" gives a plain color. "roundrect" gives a 12dp rounded
        // drawable with outline clipping on the whole panel.
        if (!corner.equals("roundrect")) {
            super.setBackgroundColor(color);
        } else {
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(color);
            backgroundDrawable.setCornerRadius(DisplayUtil.dp2px(12));
            this.setClipToOutline(true);
            super.setBackground(backgroundDrawable);
        }
    }


    //绘制分隔线
    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);

        // Horizontal panels get no separator lines.
        if ("horizontal".equals(direction)) {
            return;
        }

        // Separators are drawn for "plain" or "card" mode, or when mode is null or empty. The rect
        // is this view's bounds in its parent's coordinates.
        if ("plain".equals(mode) || "card".equals(mode) || TextUtils.isEmpty(mode)) {
            Rect sepRect = new Rect(getLeft(),getTop(),getRight(),getBottom());

            int offset = 0;
            // In card style the offset is the container's left margin parameter, so the separators
            // line up with the inset container.
            if ("card".equals(style)) {
                Object marginObj = containerParams.getParam(YogaNodeKey.marginLeft);
                if (marginObj != null) {
                    offset = (int)(offset + (float)marginObj);
                }
            }
            drawSepLines(canvas, sepRect, offset);
        }
    }

    /**
     * The panel holds no form value of its own, so getData returns null and refresh and
     * setReadonly do nothing.
     */
    @Override
    public FormViewData<Void> getData() {
        return null;
    }

    @Override
    public void refresh(FormViewData<Void> formViewData) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }
}
