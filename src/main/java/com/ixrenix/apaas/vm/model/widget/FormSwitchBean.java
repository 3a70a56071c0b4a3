/*
 * Holds a switch control's display style string, read from the displaystyle key, in addition to
 * ControlBean's parsed fields.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormSwitchBean extends ControlBean {

    /**
     * 显示样式
     */
    public String displayStyle;

    public FormSwitchBean(JsonObject json) {
        super(json);
        displayStyle = getJsonStr(json,"displaystyle");
    }
}
