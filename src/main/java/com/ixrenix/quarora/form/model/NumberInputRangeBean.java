/*
 * Reads a numeric range input's options from JSON into string fields, on top of what
 * FormBaseInputBean reads. Limits and digit counts stay unparsed strings, so any code using them
 * must convert and range-check them itself.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.vm.model.widget.FormBaseInputBean;

public class NumberInputRangeBean extends FormBaseInputBean {
    /**
     * displaystyle : 0
     * minus : 1
     * decimaldigits : 0
     * upperlimit : 9999999
     * lowerlimit : -9999999
     * thousandsseparators : 1
     * unit : 1
     */

    public String displayStyle;
    public String minus;
    public String decimalDigits;
    public String upperLimit;
    public String lowerLimit;
    public String thousandsSeparators;
    public String unit;


    public NumberInputRangeBean(JsonObject jsonObject) {
        super(jsonObject);
        displayStyle = getJsonStr(jsonObject, "displaystyle");
        // Only "minus" and "thousandsseparators" get "1" as a fallback argument; the other keys
        // are read with none.
        minus = getJsonStr(jsonObject, "minus", "1");
        decimalDigits = getJsonStr(jsonObject, "decimaldigits");
        upperLimit = getJsonStr(jsonObject, "upperlimit");
        lowerLimit = getJsonStr(jsonObject, "lowerlimit");
        thousandsSeparators = getJsonStr(jsonObject, "thousandsseparators", "1");
        unit = getJsonStr(jsonObject, "unit");
    }

}
