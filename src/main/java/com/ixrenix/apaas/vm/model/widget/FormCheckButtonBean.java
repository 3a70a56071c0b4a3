/*
 * Check button control bean holding its label and the values the control stands for when checked
 * and when unchecked. All three are copied from the control JSON without explicit defaults.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormCheckButtonBean extends ControlBean {
    public String text;
    public String checkValue;
    public String uncheckValue;

    public FormCheckButtonBean(JsonObject controlJsonObj) {
        super(controlJsonObj);
        text = getJsonStr(controlJsonObj, "text");
        checkValue = getJsonStr(controlJsonObj, "checkvalue");
        uncheckValue = getJsonStr(controlJsonObj, "uncheckvalue");
    }
}
