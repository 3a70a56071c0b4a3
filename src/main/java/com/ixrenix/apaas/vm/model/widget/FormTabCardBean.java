/*
 * Layout bean for one tab board card that also keeps its functioncode string, with empty as
 * fallback, behind a read-only getter.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;

/**
 * 分段具体内容
 */
public class FormTabCardBean extends FormLayoutBean {
    private String functioncode = "";

    public FormTabCardBean(JsonObject json) {
        super(json);

        functioncode = getJsonStr(json, "functioncode", "");
    }

    public String getFunctioncode() {
        return functioncode;

    }
}
