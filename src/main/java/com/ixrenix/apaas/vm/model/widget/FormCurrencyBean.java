/*
 * Currency control bean. It reads limit, currency code, unit, separator, decimal, minus, debounce
 * and alignment settings from the control JSON as strings, and maps the currency code to a display
 * symbol.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormCurrencyBean extends ControlBean {

    public String upperLimit;
    public String lowerLimit;
    public String kind;
    public String currencyCode;
    public String unit;
    public String thousandsSeparators;
    public String decimalDigits;
    public String minus;
    public String minusStyle;
    public String debounceInterval = "500"; //防抖间隔，默认500ms
    public String textAlign; //对齐方式： right, left, center

    public static final String CURRENCY_RMB = "CNY";
    public static final String CURRENCY_DOLLAR = "USD";
    public static final String CURRENCY_EURO = "EUR";

    public FormCurrencyBean(JsonObject controlJsonObj) {
        super(controlJsonObj);

        upperLimit = getJsonStr(controlJsonObj, "upperlimit");
        lowerLimit = getJsonStr(controlJsonObj, "lowerlimit");
        kind = getJsonStr(controlJsonObj, "kind");
        currencyCode = getJsonStr(controlJsonObj, "currencycode");
        unit = getJsonStr(controlJsonObj, "unit");
        // Unless the JSON says otherwise, thousands separators are on ("1") and two decimal digits
        // are used.
        thousandsSeparators = getJsonStr(controlJsonObj, "thousandsseparators", "1");
        decimalDigits = getJsonStr(controlJsonObj, "decimaldigits", "2");
        minus = getJsonStr(controlJsonObj, "minus");
        minusStyle = getJsonStr(controlJsonObj, "minusstyle");
        debounceInterval = getJsonStr(controlJsonObj, "debounceinterval", "500");
        textAlign = getJsonStr(controlJsonObj, "textalign");
    }

    /**
     * Compares the code with the three constants ignoring letter case, so "usd" gives "$". A null,
     * empty or unlisted code gives an empty string, so callers get no symbol instead of null.
     */
    public String getCurrencySymbol() {

        if (!TextUtils.isEmpty(currencyCode)) {
            if (currencyCode.equalsIgnoreCase(CURRENCY_RMB)) {
                return "¥";
            } else if (currencyCode.equalsIgnoreCase(CURRENCY_DOLLAR)) {
                return "$";
            } else if (currencyCode.equalsIgnoreCase(CURRENCY_EURO)) {
                return "€";
            }
        }

        return "";
    }
}
