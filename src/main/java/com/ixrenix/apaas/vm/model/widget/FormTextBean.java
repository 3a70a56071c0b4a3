/*
 * Extends the base input bean for a text control with raw alignment, line count, border visibility
 * and maximum length strings, read from the textalign, linenumber, bordervisible and maxlength
 * keys.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;

public class FormTextBean extends FormBaseInputBean {
    /**
     * 排列方式
     */
    public String textAlign;
    /**
     * 行数
     */
    public String lineNumber;
    public String borderVisible;
    /**
     * 最大输入字数
     */
    public String maxLength;

    public FormTextBean(JsonObject json) {
        super(json);
        textAlign = getJsonStr(json, "textalign");
        lineNumber = getJsonStr(json, "linenumber");
        borderVisible = getJsonStr(json, "bordervisible");
        maxLength = getJsonStr(json, "maxlength");
    }

}
