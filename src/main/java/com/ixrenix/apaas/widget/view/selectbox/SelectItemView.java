/*
 * Shows one selectable option as a LinearLayout whose child layout comes from its SelectStyle,
 * with the item's text and, for the check and radio styles, an indicator image. init inflates that
 * layout, wires the click listener, then applies colors and selection; setStyle clears the
 * children and runs init again. Colors come from the item's color string, or else the primary
 * color resource, and are built into state-list drawables and ColorStateLists, so setSelect only
 * has to flip the selected state on the text, root and image. setEnabled swaps in read-only looks
 * when disabling and rebuilds the colored ones when enabling.
 */
package com.ixrenix.apaas.widget.view.selectbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.R;

public class SelectItemView extends LinearLayout {
    /**
     * Set to this by init; background and selection code all target it.
     */
    View root;//选择框的根节点
    /**
     * Defaults to Normal; the XML constructor may change it from the ItemStyle attribute.
     */
    private SelectStyle style = SelectStyle.Normal;//样式类型

    private SelectItemValue itemValue = null;//项数据

    public SelectStyle getStyle() {
        return style;
    }

    TextView textView;//显示文本
    ImageView imageView;//选择框
    LinearLayout layoutRoot;//容器（可能根节点本身就是它，也可能不是，因为根节点有可能是圆角矩形）

    /**
     * When it is non-empty and not "0", init stretches the text to full width.
     */
    String colnum;
    /**
     * Compact items get a 24dp minimum height on layoutRoot.
     */
    boolean isCompact;

    public SelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormSelectItemView);
        String text = typedArray.getString(R.styleable.FormSelectItemView_ItemText);
        String val = typedArray.getString(R.styleable.FormSelectItemView_ItemValue);

        itemValue = new SelectItemValue(text, val);

        // Raw attributes are scanned by name for ItemStyle, but not in the layout editor preview.
        // "0", "1" and "2" map to Normal, NormalRadio and Box, and any other value keeps Normal.
        // The attribute is ignored when no ItemValue is set.
        if (!isInEditMode()) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String attributeName = attrs.getAttributeName(i);
                String attributeValue = attrs.getAttributeValue(i);

                if ("ItemStyle".equals(attributeName)) {
                    if (val != null) {
                        if ("0".equals(attributeValue)) {
                            style = SelectStyle.Normal;
                        } else if ("1".equals(attributeValue)) {
                            style = SelectStyle.NormalRadio;
                        } else if ("2".equals(attributeValue)) {
                            style = SelectStyle.Box;
                        }
                    }
                }
            }
        }
        // Recycled before init, which only needs the values already copied into itemValue.
        typedArray.recycle();
        init();
    }


    public SelectItemView(Context context, SelectItemValue value, SelectStyle style) {
        super(context);
        this.itemValue = value;
        this.style = style;
        init();
    }

    /**
     * isCompact is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    public SelectItemView(Context context, SelectItemValue value, SelectStyle style,String colnum,Boolean isCompact) {
        super(context);
        this.itemValue = value;
        this.style = style;
        this.colnum = colnum;
        this.isCompact = isCompact;
        init();
    }

    private void init() {
        // attachToRoot is true, so the style layout's views become children of this view; setStyle
        // removes them first so two layouts don't stack.
        LayoutInflater.from(getContext()).inflate(style.resource, this, true);

        layoutRoot = findViewById(R.id.layout_root);
        // textView is used without a null check below, so each style layout must contain
        // item_selectitem_text, while item_selectitem_img may be absent.
        textView = findViewById(R.id.item_selectitem_text);
        imageView = findViewById(R.id.item_selectitem_img);
        root = this;

        if (isCompact && null != layoutRoot){
            layoutRoot.setMinimumHeight(DisplayUtil.dp2px(24));
        }

        // A click only reports to the listener and does not change selection; the item changes
        // only if the receiver calls setSelect.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSelect(SelectItemView.this, itemValue);
                }
            }
        });

        textView.setText(itemValue.getText());
        // The state lists installed here pick their entry from the selected state that setSelect
        // then sets from the item value.
        applyItemColor();
        setSelect(itemValue.isSelected());

        // For example, colnum "2" makes the text MATCH_PARENT wide with WRAP_CONTENT height; null,
        // "" or "0" keep the layout's own size.
        if(!TextUtils.isEmpty(colnum) && !colnum.equals("0")){
            ViewGroup.LayoutParams lp = textView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.setLayoutParams(lp);
        }
    }

    /**
     * 应用选项的自定义颜色主题色。
     * <p>
     * 未配置颜色时：Normal、NormalRadio 使用控件主题色；Box 只设置背景；ButtonGroup 沿用原样式。
     */
    private void applyItemColor() {
        if (this.itemValue == null) return;

        String itemColor = itemValue.getColor();
        // Any result equal to the Color.TRANSPARENT fallback counts as no custom color.
        int parsedColor = ColorUtil.parseColor(itemColor, Color.TRANSPARENT);
        boolean hasCustomColor = parsedColor != Color.TRANSPARENT;

        // Box always gets its bordered background, even without a custom color, but its text color
        // only changes when a color is configured.
        if(style == SelectStyle.Box){
            applyBoxBackground(hasCustomColor, itemColor, parsedColor);
            //如果没有配置主题色，则不向下执行
            if(!hasCustomColor)return;
        }else if(style == SelectStyle.Normal ){
            // Normal and NormalRadio fall back to the primary color, so they always go on to build
            // the custom drawables below.
            if(!hasCustomColor){
                parsedColor = ContextCompat.getColor(this.getContext(), com.ixrenix.apaas.base.component.R.color.primary);
            }
        }else if(style == SelectStyle.NormalRadio ){
            if(!hasCustomColor){
               parsedColor = ContextCompat.getColor(this.getContext(), com.ixrenix.apaas.base.component.R.color.primary);
            }
        }
        else {
            // ButtonGroup is the only style left here, and it keeps its layout's text colors
            // unless a color is set.
            if(!hasCustomColor){
                return;// 未配置主题色时跟随控件样式
            }
        }


        // 选中状态所用颜色
        int selectedColor = parsedColor;


        switch (style) {

            case Normal:
                if (imageView != null) {
                    // Clearing the tint keeps it from recoloring the hand-built drawables.
                    imageView.setImageTintList(null);
                    // 自定义绘制：填充圆角矩形 + 白色对勾（常规化，选中态）
                    StateListDrawable normalSelector = new StateListDrawable();
                    Drawable selectedByCustomColor = buildNormalCheckDrawable(parsedColor);
                    // StateListDrawable uses the first entry that matches, and the empty state set
                    // matches everything, so the selected entry must be added first.
                    normalSelector.addState(new int[]{android.R.attr.state_selected}, selectedByCustomColor);
                    normalSelector.addState(new int[]{}, getContext().getDrawable(R.drawable.rect_checkbox_gray2));
                    imageView.setImageDrawable(normalSelector);
                }
                break;
            case NormalRadio:
                if (imageView != null) {
                    imageView.setImageTintList(null);
                    // 自定义绘制：圆圈 + 选中时主色圆点(单选，常规化)
                    StateListDrawable normalRadioSelector = new StateListDrawable();
                    Drawable selectedRadioDrawable = buildHmRadioDrawable(parsedColor, false);
                    normalRadioSelector.addState(new int[]{android.R.attr.state_selected}, selectedRadioDrawable);
                    normalRadioSelector.addState(new int[]{}, buildHmUncheckRadioDrawable(false));
                    imageView.setImageDrawable(normalRadioSelector);
                }
                break;
            case Box:
                // Selected text takes the item color and unselected text stays dark gray; Box only
                // gets here when a custom color is set.
                int unCheckedTextColor = Color.parseColor("#191A1B");
                if (textView != null) {
                    textView.setTextColor(new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_selected},
                                    new int[]{}
                            },
                            new int[]{selectedColor, unCheckedTextColor}
                    ));
                }

                break;
            case ButtonGroup:
                if (textView != null) {
                    textView.setTextColor(new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_selected},
                                    new int[]{}
                            },
                            new int[]{selectedColor, Color.parseColor("#191A1B")}
                    ));
                }
                break;
        }
    }

    //Box赋值自定义颜色
    private void applyBoxBackground(boolean hasCustomColor, String itemColor, int parsedColor) {
        // Clears the inner container's background so it does not cover the selector set on root.
        if(this.layoutRoot!=null){
            this.layoutRoot.setBackground(null);
        }
        int cornerRadiusPx = DisplayUtil.dp2px(8);
        int strokeWidth = DisplayUtil.dp2px(1);

        int defaultUnselectedStroke = Color.parseColor("#DDDDDD");
        // getTransparentColor takes a string, so the primary color is formatted without its alpha;
        // for example 0xFF336699 becomes "#336699".
        String resolvedSelectedColor = hasCustomColor
                ? itemColor
                : String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(
                this.getContext(), com.ixrenix.apaas.base.component.R.color.primary));
        // The selected border uses the color derived with factor 0.5 by getTransparentColor, while
        // the unselected border is a fixed light gray.
        int selectedStroke = ColorUtil.getTransparentColor(resolvedSelectedColor, 0.5f);

        // 未选中:白底 + 灰描边
        GradientDrawable unselectedDrawable = new GradientDrawable();
        unselectedDrawable.setShape(GradientDrawable.RECTANGLE);
        unselectedDrawable.setColor(Color.WHITE);
        unselectedDrawable.setStroke(strokeWidth, defaultUnselectedStroke);
        unselectedDrawable.setCornerRadius(cornerRadiusPx);

        // 选中:白底 + 半透明主色描边
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedDrawable.setColor(Color.WHITE);
        selectedDrawable.setStroke(strokeWidth, selectedStroke);
        selectedDrawable.setCornerRadius(cornerRadiusPx);

        StateListDrawable boxSelector = new StateListDrawable();
        boxSelector.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        boxSelector.addState(new int[]{}, unselectedDrawable);

        SelectItemView.this.root.setBackground(boxSelector);
    }

    /**
     * 刷新只读态选中的Box背景
     */
    private void applyReadonlySelectedBoxBackground() {
        // Builds a plain drawable, not a state list, so it shows the selection only as it was when
        // setEnabled(false) called it.
        if (this.itemValue == null) return;
        String itemColor = this.itemValue.getColor();
        int parsedColor = ColorUtil.parseColor(itemColor, Color.TRANSPARENT);
        boolean hasCustomColor = parsedColor != Color.TRANSPARENT;
        String resolvedColor = hasCustomColor
                ? itemColor
                : String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(
                this.getContext(), com.ixrenix.apaas.base.component.R.color.primary));
        int selectedStroke = ColorUtil.getTransparentColor(resolvedColor, 0.5f);
        int cornerRadiusPx = DisplayUtil.dp2px(8);
        int strokeWidth = DisplayUtil.dp2px(1);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.WHITE);
        drawable.setStroke(strokeWidth, selectedStroke);
        drawable.setCornerRadius(cornerRadiusPx);
        this.root.setBackground(drawable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling first resets the indicator to the resource selectors (selector_radio for
        // NormalRadio, selector_checkbox for Normal), then applyItemColor rebuilds the colored
        // versions.
        if (enabled) {
            // 恢复原始样式资源
            if (this.style != SelectStyle.Box && style != SelectStyle.ButtonGroup && imageView != null) {
                if (this.style != SelectStyle.Normal) {
                    imageView.setImageResource(R.drawable.selector_radio);
                } else {
                    imageView.setImageResource(R.drawable.selector_checkbox);
                }
            }
            // 重新应用自定义颜色（如果有）
            applyItemColor();
        } else {
            // The disabled Box look is picked once from the current selection instead of through
            // state lists, so a later setSelect does not refresh it until setEnabled runs again.
            if (this.style == SelectStyle.Box) { // Box类型禁用
                // 清除容器背景
                if (this.layoutRoot != null) {
                    this.layoutRoot.setBackground(null);
                }
                //如果最终是选中状态下，单独绘制背景样式
                if(root.isSelected()) {
                    applyReadonlySelectedBoxBackground();
                }else{
                    this.root.setBackground(getContext().getDrawable(R.drawable.rect_checkbox_readonly));
                }

                if (this.textView != null) {
                    if(this.root.isSelected()){
                        // The 0 fallback counts as no color, so the primary color is used instead.
                        int textColor = ColorUtil.parseColor(itemValue != null ? itemValue.getColor() : null, 0);
                        if (textColor == 0) {
                            textColor = ContextCompat.getColor(this.getContext(), com.ixrenix.apaas.base.component.R.color.primary);
                        }
                        this.textView.setTextColor(textColor);
                    }else{
                        this.textView.setTextColor(Color.parseColor("#191A1B"));
                    }
                }
            } else if (this.style != SelectStyle.ButtonGroup) {
                // Normal and NormalRadio use the item color, or the primary color when it parses
                // to 0.
                int parsedColor = ColorUtil.parseColor(itemValue != null ? itemValue.getColor() : null, 0);
                if (parsedColor == 0) {
                    parsedColor = ContextCompat.getColor(this.getContext(), com.ixrenix.apaas.base.component.R.color.primary);
                }

                if (this.imageView != null) {
                    // Only the Normal branch below changes text color; a disabled NormalRadio
                    // keeps its current text color.
                    if (this.style == SelectStyle.NormalRadio) {
                        // 单选(常规化) 禁用态：选中时主色圆圈 + 圆点，未选中时背景色圆圈
                        imageView.setImageTintList(null);
                        StateListDrawable disabledRadio = new StateListDrawable();
                        disabledRadio.addState(new int[]{android.R.attr.state_selected}, buildHmRadioDrawable(parsedColor,true));
                        disabledRadio.addState(new int[]{}, buildHmUncheckRadioDrawable(true));
                        this.imageView.setImageDrawable(disabledRadio);
                    } else {
                        //多选(常规化) 禁用态：选中时主色填充 + 白色对勾，未选中时只读样式
                        imageView.setImageTintList(null);
                        StateListDrawable disabledCheckbox = new StateListDrawable();
                        Drawable selectedDrawable = buildNormalCheckDrawable(parsedColor);
                        disabledCheckbox.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                        disabledCheckbox.addState(new int[]{}, ContextCompat.getDrawable(this.getContext(), R.drawable.rect_checkbox_readonly2));
                        this.imageView.setImageDrawable(disabledCheckbox);

                        //文本
                        if (this.textView != null) {
                            // Text is tinted only when a color string is set; a non-empty but
                            // unparsable string still gets the primary color, while an empty one
                            // keeps #191A1B.
                            int disabledTextColor = itemValue == null || TextUtils.isEmpty(itemValue.getColor())
                                    ? Color.parseColor("#191A1B")
                                    : parsedColor;
                            this.textView.setTextColor(disabledTextColor);
                        }
                    }
                }
            }
        }
        // LinearLayout records the enabled flag here; View.setEnabled does not pass it on to the
        // children.
        super.setEnabled(enabled);
    }

    /**
     * Sets selection on the text, root and image together so each view's state list switches in
     * step; the item value's own flag is not updated.
     */
    public void setSelect(boolean select) {
        textView.setSelected(select);
        root.setSelected(select);
        if (imageView != null) {
            imageView.setSelected(select);
        }
    }

    /**
     * Replaces the old style's layout with the new style's and runs the setup again.
     */
    public void setStyle(SelectStyle style) {
        // The listener field stays set, and init attaches the click handler again.
        this.style = style;
        removeAllViews();
        init();
    }

    public SelectItemValue getValue() {
        return itemValue;
    }

    public interface OnSelectListener {
        void onSelect(SelectItemView selectItemView, SelectItemValue val);//当选择时执行此方法
    }

    private SelectItemView.OnSelectListener listener;

    public void setOnSelectListener(SelectItemView.OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 构建"填充圆角矩形 + 白色对勾"的自定义 Drawable，作为常规化（Normal）选中态的选择框。
     * 填充颜色由调用方传入。
     */
    private Drawable buildNormalCheckDrawable(int color) {
        int sizePx = DisplayUtil.dp2px(20);
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //画填充的圆角矩形
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        float radius = DisplayUtil.dp2px(4);
        RectF rect = new RectF(0, 0, sizePx, sizePx);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);

        //画白色对勾（按比例折线）
        Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        checkPaint.setColor(Color.WHITE);
        checkPaint.setStrokeWidth(DisplayUtil.dp2px(1.5f));
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeJoin(Paint.Join.ROUND);

        // The check points are fractions of the side; with a 60px bitmap they are (12,30),
        // (25.2,43.2) and (46.8,16.8), going down then up because y grows downward.
        float xMin = sizePx * 0.2f;
        float yMin = sizePx * 0.5f;
        float xMid = sizePx * 0.42f;
        float yMid = sizePx * 0.72f;
        float xMax = sizePx * 0.78f;
        float yMax = sizePx * 0.28f;

        Path path = new Path();
        path.moveTo(xMin, yMin);
        path.lineTo(xMid, yMid);
        path.lineTo(xMax, yMax);
        canvas.drawPath(path, checkPaint);

        // Passing getResources() gives the bitmap the display's density.
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Radio选中态：白底外圈 + 中心圆点，描边和圆点颜色由参数决定
     */
    private Drawable buildHmRadioDrawable(int color,boolean isDisabled) {
        //外圈
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        //外圈背景为白色
        ring.setColor(Color.WHITE);
        ring.setStroke(DisplayUtil.dp2px(1), color);

        //中心点
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color); // 中心点填充为传入的颜色

        // Layer 1, the dot, is inset 4dp on each side inside the ring, so in a 20dp box it is 12dp
        // wide.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ring, dot});
        int insetPx = DisplayUtil.dp2px(4);
        layerDrawable.setLayerInset(1, insetPx, insetPx, insetPx, insetPx);
        return layerDrawable;
    }

    /**
     * Radio未选中态的灰色描边圆圈，禁用时用背景色填充，否则白色填充
     */
    private Drawable buildHmUncheckRadioDrawable(boolean isDisabled) {
        //未选中外圈背景色
        int ringLinearId = isDisabled ? ContextCompat.getColor(this.getContext(), com.ixrenix.apaas.base.component.R.color.bg2) : Color.WHITE;
        //外圈
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(ringLinearId);
        ring.setStroke(DisplayUtil.dp2px(1), Color.parseColor("#DDDDDD"));

        return ring;

    }
}
