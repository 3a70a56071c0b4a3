/*
 * Extends the base input bean with numeric-input settings: sign permission, decimal digits,
 * limits, length, thousands separators, unit, step adding and debounce. The decimal-digits value
 * passes through getDecimaldigits right after being read, so the field holds either the trimmed
 * accepted value or "". Several keys get string defaults: minus, thousandsseparators and addcount
 * default to "1", and debounceinterval to "500".
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.vm.model.widget.FormBaseInputBean;

public class FormNumberBean extends FormBaseInputBean {



    public String minus;
    public String decimalDigits;//精度范围
    public String lowerLimit;//最小值
    public String maxLength;
    public String upperLimit;//最大值
    public String min;//最小值
    public String max;//最大值
    public String thousandsSeparators;//千分位
    public String unit;
    public String addable;
    public String addCount;
    public String debounceInterval;
    public String textAlign;

    public FormNumberBean(JsonObject json) {
        super(json);
        minus = getJsonStr(json, "minus", "1");
        decimalDigits = getJsonStr(json,"decimaldigits");
        // Validation replaces the raw value, so an invalid precision such as "2.5" is stored as
        // "".
        decimalDigits = getDecimaldigits(decimalDigits);
        lowerLimit = getJsonStr(json, "lowerlimit");
        maxLength = getJsonStr(json,"maxlength");
        upperLimit = getJsonStr(json, "upperlimit");
        max = getJsonStr(json,"max");
        min = getJsonStr(json,"min");
        thousandsSeparators = getJsonStr(json, "thousandsseparators", "1");
        unit = getJsonStr(json,"unit");
        addable = getJsonStr(json,"addable");
        addCount = getJsonStr(json, "addcount", "1");
        debounceInterval = getJsonStr(json, "debounceinterval", "500");
        textAlign = getJsonStr(json,"textalign");
    }

    /**
     * 用于校验精度范围的合法性
     * @param value
     * @return 精度范围合法返回 value，否则返回""
     */
    public String getDecimaldigits(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }

        value = value.trim();
        if (value.matches(".*[^\\d\\.\\-].*")) {
            return "";
        }
        if (value.matches("^-\\d+$")) {
            return "";
        }
        // 小数（如3.1、-2.5）
        if (value.matches("^-?\\d+\\.\\d+$")) {
            return "";
        }
        return value;
    }

}
