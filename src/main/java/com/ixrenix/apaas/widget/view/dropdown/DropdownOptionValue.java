/*
 * Holds one dropdown option: a value, the text shown for it, a selected flag and a separate
 * default-option flag. It can be built empty, from a JSON object, or from plain strings, and
 * setDefaultSelected returns the instance so calls can be chained.
 */
package com.ixrenix.apaas.widget.view.dropdown;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.util.JsonUtil;

public class DropdownOptionValue {

    private String value;
    private String text;
    private boolean isSelected;
    private boolean isDefaultOption;

    public DropdownOptionValue() {

    }

    /**
     * Reads "key" into value and "text" into text; the option counts as selected only when
     * "isselected" is exactly the string "1", and the default-option flag stays false.
     */
    public DropdownOptionValue(JsonObject jsonObject) {
        value = JsonUtil.getJsonStr(jsonObject, "key");
        text = JsonUtil.getJsonStr(jsonObject, "text");
        isSelected = "1".equals(JsonUtil.getJsonStr(jsonObject, "isselected"));
    }

    /**
     * Value and display text both take the same string.
     */
    public DropdownOptionValue(String text) {
        this.value = text;
        this.text = text;
    }

    /**
     * Text comes first here, then value.
     */
    public DropdownOptionValue(String text, String value) {
        this.text = text;
        this.value = value;
    }

    /**
     * 设置为默认选中项
     * @param isSelected
     * @return
     */
    public DropdownOptionValue setDefaultSelected(boolean isSelected){
        // This writes the flag read by isSelected, not the default-option flag.
        this.isSelected = isSelected;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDefaultOption(boolean defaultOption) {
        isDefaultOption = defaultOption;
    }

    public boolean isDefaultOption() {
        return isDefaultOption;
    }
}
