/*
 * Holds a sort button control's text, value sets and colour as raw strings read from the lowercase
 * JSON keys text, valuesets and color.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormSortButtonBean extends ControlBean {
    public String text;
    public String valueSets;
    public String color;
    public FormSortButtonBean(JsonObject json) {
        super(json);
        text = getJsonStr(json,"text");
        valueSets = getJsonStr(json,"valuesets");
        color = getJsonStr(json,"color");
    }
}
