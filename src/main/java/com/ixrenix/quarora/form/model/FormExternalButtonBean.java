/*
 * Builds a form button's appearance from its JSON node. Text, icon, font and border settings are
 * read first; then tintColor and bgColor are resolved to color ints through ColorUtil; finally a
 * recognized displayType replaces both colors and the border flag with a fixed preset. The switch
 * must run after the parsing, otherwise the configured values would overwrite the presets.
 * canVisibleBorder starts true and changes only when bordervisible is present or a preset sets it.
 */
package com.ixrenix.quarora.form.model;

import android.graphics.Color;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.util.ColorUtil;

/**
 * 表单按钮bean表单控件
 */
public class FormExternalButtonBean extends ControlBean {


    public String value;
    public String functionCode;
    /**
     * 公共属性属性
     */
    public String icon;
    public String text;
    public String displayType;//显示类型 primary danger warning info text defaultType
    public String borderVisible;//边框是否显示 0 不显示 1 显示
    public String color;//颜色格式 "#FFFFFF";
    public String disabled;// 0 已启动 1禁用
    public String cornerRadius;//圆角
    public String fontSize;//字体大小
    public String fontWeight;//字体粗细
    public String bgStyle;//背景色
    public int tintColor;
    public int bgColor;

    /**
     * Stays true unless bordervisible is present or a display-type preset sets it.
     */
    public boolean canVisibleBorder = true;

    /**
     * 点击回弹时间
     */
    public String debounceInterval = "1000";
    public FormExternalButtonBean(JsonObject json) {
        super(json);
        value = getJsonStr(json,"value");
        functionCode = getJsonStr(json,"functioncode");

        icon = getJsonStr(json,"icon","");
        text = getJsonStr(json,"text","");
        displayType = getJsonStr(json,"displaytype","");
        borderVisible = getJsonStr(json,"bordervisible");
        color = getJsonStr(json,"color");
        disabled = getJsonStr(json,"disabled");
        cornerRadius = getJsonStr(json,"cornerradius");
        fontSize = getJsonStr(json,"fontsize","14");
        fontWeight= getJsonStr(json,"fontweight");

        bgStyle = json.has("bgstyle")?getJsonStr(json,"bgstyle"):"";
        debounceInterval = getJsonStr(json, "debounceinterval", "1000");
        // The configured color is parsed with ThemeColor.xpeBlue() passed as the second argument
        // to ColorUtil.parseColor.
        tintColor = ColorUtil.parseColor(color, ThemeColor.xpeBlue());
        // The background comes from the inherited getActualBackGroundColor, not from the bgStyle
        // value read above.
        bgColor = ColorUtil.parseColor(getActualBackGroundColor());
        // Any non-null value other than "1", for example "0", turns the border off.
        if (borderVisible != null) {
            canVisibleBorder = "1".equals(borderVisible);
        }

        // 显示类型覆盖上面的颜色和边框设置
        switch (displayType) {
            case "primary":
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatBlue();
                canVisibleBorder = false;
                break;
            case "success":
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatGreen();
                canVisibleBorder = false;
                break;
            case "warning":
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatOrange();
                canVisibleBorder = false;
                break;
            case "danger":
                tintColor = Color.WHITE;
                bgColor = ThemeColor.flatRed();
                canVisibleBorder = false;
                break;
            case "info":
                tintColor = ThemeColor.flatDarkGray();
                bgColor = Color.TRANSPARENT;
                canVisibleBorder = true;
                break;
            case "text":
                tintColor = ThemeColor.flatBlue();
                bgColor = Color.TRANSPARENT;
                canVisibleBorder = false;
                break;
            case "defaultType":
                tintColor = ThemeColor.flatBlue();
                bgColor = Color.TRANSPARENT;
                canVisibleBorder = true;
                break;
            default:
                break;
        }
    }
}
