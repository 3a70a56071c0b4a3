/*
 * Reads a recipient view control from JSON, keeping its "needorder" flag.
 */
package com.ixrenix.quarora.form.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class RecipientViewBean extends ControlBean{

    public String needorder;

    public RecipientViewBean(JsonObject jsonObject) {
        super(jsonObject);
        // An empty or missing value becomes "1"; otherwise the key is read a second time and that
        // value is kept.
        needorder=TextUtils.isEmpty(getJsonStr(jsonObject,"needorder"))?"1":getJsonStr(jsonObject,"needorder");
    }
}
