/*
 * Button control bean. It reads text, icon, debounce, delay, countdown and sizing settings from
 * the control JSON and resolves the tint, background and border colours as ints. Colours are first
 * parsed from the raw colour and background. The display type then replaces them with theme
 * colours. Finally, an empty or default display type takes its border colour from bordercolor, or
 * derives it from the text colour.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.util.ColorUtil;

public class FormButtonBean extends ControlBean {
    public String functionCode;
    public String icon;
    public String text;//按钮文字
    public String displayType;//default, primary, text, success, info, warning, danger
    public String borderVisible;//是否显示边框
    public String color;//文本和边框颜色
    public String disabled;//是否禁用
    public String cornerRadius;
    public String bgStyle; // true: normal, false:disable
    /**
     * Starts true. It is turned off by a bordervisible value other than "1", or by the display
     * types that hide the border.
     */
    public boolean canVisibleBorder = true; //是否需要显示边框


    public String fontSize; //字体大小
    public String fontWeight; //字体样式
    public String debounceInterval = "1000";
    public boolean debounceConfigured = false;
    public String delayactive = "showed"; // 延迟状态
    public String delayduration = "0";//延迟时间
    public String countdowntext = ""; // 倒计时显示
    public String countdownbackground = "0";//倒计时显示格式

    public String iconSize = "18";//图标大小
    public int bgColor;
    public int tintColor;//color
    public int borderColor = 0;

    public String minHeight;

    public FormButtonBean(JsonObject controlJsonObj) {
        super(controlJsonObj);

        functionCode = getJsonStr(controlJsonObj, "functioncode");
        icon = getJsonStr(controlJsonObj, "icon", "");
        text = getJsonStr(controlJsonObj, "text", "");
        displayType = getJsonStr(controlJsonObj, "displaytype", "");
        borderVisible = getJsonStr(controlJsonObj, "bordervisible");
        color = getJsonStr(controlJsonObj, "color", "#477EE7");
        disabled = getJsonStr(controlJsonObj, "disabled");
        cornerRadius = getJsonStr(controlJsonObj, "cornerradius");
        fontSize = getJsonStr(controlJsonObj, "fontsize", "14");
        fontWeight = getJsonStr(controlJsonObj, "fontweight");
        // When the bgstyle key is missing, the field is an empty string.
        bgStyle = controlJsonObj.has("bgstyle") ? getJsonStr(controlJsonObj, "bgstyle") : "";
        debounceInterval = getJsonStr(controlJsonObj, "debounceinterval", "1000");
        // Records whether the interval was set explicitly, because the value above is "1000"
        // either way when the key is missing.
        debounceConfigured = controlJsonObj.has("debounceinterval");
        delayactive = getJsonStr(controlJsonObj, "delayactive", "");
        delayduration = getJsonStr(controlJsonObj, "delayduration", "0");
        countdowntext = getJsonStr(controlJsonObj, "countdowntext", "");
        countdownbackground = getJsonStr(controlJsonObj, "countdownbackground", "0");
        iconSize = getJsonStr(controlJsonObj, "iconsize", "18");
        String _borderColor = getJsonStr(controlJsonObj, "bordercolor", "");
        // These are the starting colours; the display-type switch below may replace any of them.
        tintColor = ColorUtil.parseColor(color, ThemeColor.xpeBlue());
        bgColor = ColorUtil.parseColor(getActualBackGroundColor());
        minHeight = getJsonStr(controlJsonObj, "minheight", "28");

        // When bordervisible yields a non-null value, only "1" keeps the border; otherwise the
        // initial true stands until the switch.
        if(borderVisible != null) {
            canVisibleBorder = "1".equals(borderVisible);
        }

        // 根据展示类型确定文字、背景和边框颜色
        boolean hasColor = controlJsonObj.has("color") && !controlJsonObj.get("color").isJsonNull();
        boolean hasBgColor = controlJsonObj.has("bgcolor") && !controlJsonObj.get("bgcolor").isJsonNull();
        // displayType defaults to an empty string, which matches no case. That type, and any type
        // outside the listed ones, keeps the colours parsed above.
        switch (displayType) {
            case "default":

                // For the default type, a colour given in the JSON is parsed again. Without one,
                // the tint becomes the theme flat blue; without a bgcolor, the background is
                // transparent.
                if (hasColor) {
                    tintColor = ColorUtil.parseColor(color, ThemeColor.xpeBlue());
                } else {
                    tintColor = ThemeColor.flatBlue();
                }

                if (hasBgColor) {
                    bgColor = ColorUtil.parseColor(getActualBackGroundColor());
                } else {
                    bgColor = Color.TRANSPARENT;
                }

                // This border colour is overwritten by the block after the switch, which also
                // handles the default type.
                borderColor = ThemeColor.flatBlue();
                break;
            case "primary":
                // primary, success, danger and warning clear the bean's own background colour
                // string and use white text on a theme colour with no border.
                setBgColor("");
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatBlue();
                canVisibleBorder = false;
                break;
            case "success":
                setBgColor("");
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatGreen();
                canVisibleBorder = false;
                break;
            case "danger":
                setBgColor("");
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatRed();
                canVisibleBorder = false;
                break;
            case "warning":
                setBgColor("");
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatOrange();
                canVisibleBorder = false;
                break;
            case "info":
                setBgColor("");
                // Of all the cases, info alone forces the border on, drawn in the same dark gray
                // as its text.
                borderColor = ThemeColor.flatDarkGray();
                tintColor = ThemeColor.flatDarkGray();
                bgColor = Color.TRANSPARENT;
                canVisibleBorder = true;
                break;
            // text样式：无边框，文字颜色为蓝色，无背景色
            case "text":
                setBgColor("");
                tintColor = ThemeColor.flatBlue();
                bgColor = Color.TRANSPARENT;
                canVisibleBorder = false;
                break;
        }


        // Runs after the switch, so for an empty or default display type it replaces any border
        // set above. An explicit bordercolor is parsed with transparent passed as the fallback
        // argument. Otherwise the border is derived from the text colour string with a factor of
        // 0.5, and that string defaults to "#477EE7" when no colour is given.
        if (TextUtils.isEmpty(this.displayType) || this.displayType.equals("default")) {
            if (TextUtils.isEmpty(_borderColor)) {
                borderColor = ColorUtil.getTransparentColor(color, 0.5f);
            } else {
                borderColor = ColorUtil.parseColor(_borderColor, Color.TRANSPARENT);
            }
        }
    }
}
