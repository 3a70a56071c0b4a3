/*
 * Holds one option of a select box: a key, display text, an optional color string and a selected
 * flag. It is built from literals or from a JSON object, and SelectItemView reads it to label,
 * tint and pre-select its view.
 */
package com.ixrenix.apaas.widget.view.selectbox;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.util.JsonUtil;

public class SelectItemValue {
    @Expose
    private String key;
    @Expose
    private String text;
    @Expose
    private String color;//选项配置的颜色主题色
    private boolean isSelected = false;

    public SelectItemValue(String text, String key) {
        this.text = text;
        this.key = key;
    }
    public SelectItemValue(String text, String key, String color) {
        this.text = text;
        this.key = key;
        this.color = color;
    }
    /**
     * Returns this so the flag can be chained onto a constructor call.
     */
    public SelectItemValue setDefaultSelected(boolean selected) {
        this.isSelected = selected;

        return this;
    }

    public SelectItemValue(JsonObject jsonObject) {
        this.key = JsonUtil.getJsonStr(jsonObject, "key");
        this.text = JsonUtil.getJsonStr(jsonObject, "text");
        this.color = JsonUtil.getJsonStr(jsonObject, "color");
        String isselected = JsonUtil.getJsonStr(jsonObject, "isselected");
        // Only the exact string "1" selects; a missing value, "0" or "true" all leave it false.
        this.isSelected = "1".equals(isselected);
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
