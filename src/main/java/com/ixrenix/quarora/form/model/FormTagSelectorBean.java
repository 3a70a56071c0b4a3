/*
 * Reads two display switches of a tag selector control, whether to show a popup layer and whether
 * folding is supported, and stores both as read.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormTagSelectorBean extends ControlBean {

    public String showPopup; //是否显示弹出层
    public String fold;//是否支持折叠

    public FormTagSelectorBean(JsonObject json) {
        super(json);
        showPopup = getJsonStr(json,"showpopup");
        fold = getJsonStr(json,"fold");
    }

}
