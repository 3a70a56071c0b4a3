package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

/**
 * Icon control: colour, corner radius, background style, font size and icon size stay raw strings.
 */
public class FormIconBean extends ControlBean {
    private final String color;
    private final String cornerradius;
    private final String bgstyle;
    private final String fontsize;
    private final String iconwidth;
    private final String iconheight;

    public FormIconBean(JsonObject json) {
        super(json);
        color = getJsonStr(json, "color");
        cornerradius = getJsonStr(json, "cornerradius");
        bgstyle = getJsonStr(json, "bgstyle");
        fontsize = getJsonStr(json, "fontsize");
        iconwidth = getJsonStr(json, "iconwidth");
        iconheight = getJsonStr(json, "iconheight");
    }

    public String getColor() {
        return color;
    }

    public String getCornerradius() {
        return cornerradius;
    }

    public String getBgstyle() {
        return bgstyle;
    }

    public String getFontsize() {
        return fontsize;
    }

    public String getIconwidth() {
        return iconwidth;
    }

    public String getIconheight() {
        return iconheight;
    }
}
