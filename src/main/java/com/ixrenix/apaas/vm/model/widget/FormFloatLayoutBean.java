/*
 * Layout model for a floating element whose width and height override the parent's getters; each
 * comes from the JSON and falls back to "48" when null or empty.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;

public class FormFloatLayoutBean extends FormLayoutBean {

    private String width;
    private String height;

    public FormFloatLayoutBean(JsonObject json) {
        super(json);
        String w = getJsonStr(json, "width");
        this.width = w == null || w.isEmpty() ? "48" : w;

        w = getJsonStr(json, "height");
        this.height = w == null || w.isEmpty() ? "48" : w;
    }

    @Override
    public String getWidth() {
        return width;
    }

    @Override
    public String getHeight() {
        return height;
    }
}
