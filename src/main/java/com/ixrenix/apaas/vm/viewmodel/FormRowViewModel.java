/*
 * Configures a form row container from its bean. setModel copies the deletable flag and style
 * string, viewDidLoad paints the row background onto whichever of three layout view types backs
 * it, and layoutParamConfig fills Yoga margins and paddings before applying flex settings. The
 * style copied in setModel drives both later steps, so setModel has to run before viewDidLoad and
 * layoutParamConfig. A "card" style adds a "rowcard" shape, 12dp side margins and 5dp vertical
 * margins by default; "basic" defaults margins to zero. Any other style only gets 12dp side
 * margins, and only when the inherited mode is "card".
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.model.widget.FormRowBean;
import com.ixrenix.apaas.widget.view.layout.FormHScrollView;
import com.ixrenix.apaas.widget.view.layout.FormLayout;
import com.ixrenix.apaas.widget.view.layout.FormScrollView;

/**
 * Extends the general form layout model; each override calls its super method first and then
 * adjusts the result for the row bean's style.
 */
public class FormRowViewModel extends FormLayoutModel {

    /**
     * Copied from the bean in setModel and marked for Gson serialization; it is only read back
     * through getDeletable.
     */
    @Expose
    private String deletable;

    /**
     * Row style key: "card" and "basic" select the two margin and padding branches, and any other
     * value falls through to the mode check.
     */
    @Expose
    private String style;

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        // The cast assumes every bean handed to this view model is a FormRowBean; any other
        // ControlBean subtype throws ClassCastException here.
        FormRowBean rowBean = (FormRowBean) model;
        this.deletable = rowBean.deletable;
        this.style = rowBean.style;
    }

    /**
     * Typed view of the inherited model field, so it is only meaningful after setModel has run.
     */
    private FormRowBean getModel() {
        return (FormRowBean) this.model;
    }

    //绑定生命周期
    @Override
    public void viewDidLoad(FormViewBehavior formViewBehavior) {
        super.viewDidLoad(formViewBehavior);
        // Parsed once and shared by both style branches below.
        int backGround = ColorUtil.parseColor(getModel().rowBgColor);
        // Card rows get the same background plus the "rowcard" shape. The three view types are
        // cast separately, and a behavior of any other type is left untouched.
        if ("card".equals(this.style)) {
            if (behavior instanceof FormLayout) {
                ((FormLayout) this.behavior).setBgColor(backGround);
                ((FormLayout) this.behavior).setShape("rowcard");
            } else if (behavior instanceof FormScrollView) {
                ((FormScrollView) this.behavior).setBgColor(backGround);
                ((FormScrollView) this.behavior).setShape("rowcard");
            } else if (behavior instanceof FormHScrollView) {
                ((FormHScrollView) this.behavior).setBgColor(backGround);
                ((FormHScrollView) this.behavior).setShape("rowcard");
            }
        } else {
            // Non-card rows only receive the background color, with no shape.
            if (behavior instanceof FormLayout) {
                ((FormLayout) this.behavior).setBgColor(backGround);
            } else if (behavior instanceof FormScrollView) {
                ((FormScrollView) this.behavior).setBgColor(backGround);
            } else if (behavior instanceof FormHScrollView) {
                ((FormHScrollView) this.behavior).setBgColor(backGround);
            }
        }
    }

    @Override
    public YogaLayoutS.LayoutParams layoutParamConfig(Context context) {
        // Starts from the params built by the superclass and edits them in place, so the returned
        // object is the one super produced.
        YogaLayoutS.LayoutParams params = super.layoutParamConfig(context);
        // The setting wraps the same params; its flex setters at the end run after every margin
        // and padding branch has finished.
        FormLayoutSetting setting = new FormLayoutSetting(params, context);
        // Each margin and padding comes from the bean in dp when it is present, otherwise a
        // default is used. The defaults are 12dp for the left and right margins, 5dp for the top
        // and bottom margins and 12dp for every padding side. Example: marginLeft "8" gives
        // dp2px(8.0f), and an empty marginTop gives dp2px(5).
        if ("card".equals(this.style) && params != null) {
            //设置边距   所有都统一设置，若没有设置均使用默认值
            if (TextUtils.isEmpty(getModel().getMarginLeft())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(12));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getMarginLeft())));
            }
            if (TextUtils.isEmpty(getModel().getMarginRight())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(12));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getMarginRight())));
            }
            if (TextUtils.isEmpty(getModel().getMarginBottom())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginBottom, DisplayUtil.dp2px(5));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginBottom, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getMarginBottom())));
            }
            if (TextUtils.isEmpty(getModel().getMarginTop())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginTop, DisplayUtil.dp2px(5));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginTop, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getMarginTop())));
            }
            if (TextUtils.isEmpty(getModel().getPaddingLeft())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingLeft, DisplayUtil.dp2px(12));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingLeft, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getPaddingLeft())));
            }
            if (TextUtils.isEmpty(getModel().getPaddingTop())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingTop, DisplayUtil.dp2px(12));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingTop, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getPaddingTop())));
            }
            if (TextUtils.isEmpty(getModel().getPaddingRight())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingRight, DisplayUtil.dp2px(12));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingRight, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getPaddingRight())));
            }
            if (TextUtils.isEmpty(getModel().getPaddingBottom())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingBottom, DisplayUtil.dp2px(12));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingBottom, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getPaddingBottom())));
            }
        } else if ("basic".equals(this.style)) {
            //设置边距   所有都统一设置，若没有设置均使用默认值
            if (TextUtils.isEmpty(getModel().getMarginLeft())) {
                // Basic rows differ from card rows only in their defaults: margins fall back to
                // 0dp, while paddings keep the 12dp default.
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(0));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getMarginLeft())));
            }
            if (TextUtils.isEmpty(getModel().getMarginRight())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(0));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getMarginRight())));
            }
            if (TextUtils.isEmpty(getModel().getMarginBottom())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginBottom, DisplayUtil.dp2px(0));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginBottom, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getMarginBottom())));
            }
            if (TextUtils.isEmpty(getModel().getMarginTop())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginTop, DisplayUtil.dp2px(0));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginTop, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getMarginTop())));
            }
            if (TextUtils.isEmpty(getModel().getPaddingLeft())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingLeft, DisplayUtil.dp2px(12));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingLeft, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getPaddingLeft())));
            }
            if (TextUtils.isEmpty(getModel().getPaddingTop())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingTop, DisplayUtil.dp2px(12));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingTop, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getPaddingTop())));
            }
            if (TextUtils.isEmpty(getModel().getPaddingRight())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingRight, DisplayUtil.dp2px(12));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingRight, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getPaddingRight())));
            }
            if (TextUtils.isEmpty(getModel().getPaddingBottom())) {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingBottom, DisplayUtil.dp2px(12));
            } else {
                params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingBottom, DisplayUtil.dp2px(SafeParser.safeToFloat(getModel().getPaddingBottom())));
            }
        } else if ("card".equals(getMode()) && params != null) {
            //card 模式下左右边距默认为12dp
            params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(12));
            // Reached only when style is neither "card" nor "basic". Only the two horizontal
            // margins are set; the top and bottom margins and all paddings stay as super left
            // them.
            params.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(12));
        }
        // Flex properties are copied from the bean for every style, including when no margin
        // branch ran.
        setting.setAlignItems(getModel().alignItems);
        setting.setFlexWrap(getModel().flexWrap);
        setting.setFlexDirection(getModel().flexDirection);
        setting.setJustifyContent(getModel().justifyContent);
        return params;
    }

    /**
     * Returns the raw deletable string as copied from the bean, without parsing it into a boolean.
     */
    public String getDeletable() {
        return deletable;
    }
}
