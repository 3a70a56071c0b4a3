/*
 * Extends the layout bean for a form row with a deletable flag, a style with 'basic' as its
 * fallback argument and a background colour from bgcolor with 'white' as fallback.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;

public class FormRowBean extends FormLayoutBean {
    public String deletable;

    public String style;
    public String rowBgColor;

    public FormRowBean(JsonObject json) {
        super(json);
        deletable = getJsonStr(json, "deletable");
        style = getJsonStr(json, "style","basic");
        rowBgColor = getJsonStr(json, "bgcolor","white");
    }
}
