/*
 * Holds a money input control's formatting and range options, copied from the JSON as raw strings
 * with no defaults; min, max and decimal digits are not parsed or checked here.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormMoneyInputBean extends ControlBean {
    public String decimalDigits;
    public String minusStyle;
    public String kind;
    public String thousandsSeparators;
    public String unit;
    public String min;
    public String max;

    public FormMoneyInputBean(JsonObject json) {
        super(json);
        decimalDigits = getJsonStr(json, "decimaldigits");
        minusStyle = getJsonStr(json, "minusstyle");
        kind = getJsonStr(json, "kind");
        thousandsSeparators = getJsonStr(json, "thousandsseparators");
        unit = getJsonStr(json, "unit");
        min = getJsonStr(json, "min");
        max = getJsonStr(json, "max");
    }
}
