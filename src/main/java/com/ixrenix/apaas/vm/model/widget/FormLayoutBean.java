/*
 * Builds a layout control's model from JSON. Flex settings are kept as raw strings, while shape,
 * border and shadow options become typed values with defaults and are exposed through getters.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.utils.SafeParser;

public class FormLayoutBean extends ControlBean {

    public String flexDirection;
    public String justifyContent;
    public String alignItems;
    public String flexWrap;
    public String overFlow;
    private String shape;
    private float borderWidth;
    private int borderColor;
    private String borderSides;
    private boolean displayShadow;
    public FormLayoutBean(JsonObject json) {
        super(json);
        this.flexDirection = getJsonStr(json, "flexdirection");
        this.justifyContent = getJsonStr(json, "justifycontent");
        this.alignItems = getJsonStr(json, "alignitems");
        this.flexWrap = getJsonStr(json, "flexwrap");
        String outflow = getJsonStr(json, "overflow");
        // Null or empty overflow becomes "", so readers never see null here.
        this.overFlow = (!TextUtils.isEmpty(outflow)) ? outflow : "";
        this.shape = getJsonStr(json, "shape", "rect");
        this.borderWidth = SafeParser.safeToFloat(getJsonStr(json, "borderwidth"));
        // The parsed "lightgray" is passed as parseColor's second argument, the fallback for the
        // border color.
        this.borderColor = ColorUtil.parseColor(getJsonStr(json, "bordercolor"), ColorUtil.parseColor("lightgray"));
        this.borderSides = getJsonStr(json, "bordersides", "");
        // Shadow is on only for the exact string "1"; values such as "true" leave it off.
        this.displayShadow = getJsonStr(json, "shadow", "0").equals("1");
    }

    public String getShape() {
        return shape;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public String getBorderSides() {
        return borderSides;
    }

    public boolean isDisplayShadow() {
        return displayShadow;
    }
}
