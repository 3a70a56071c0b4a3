/*
 * Reads the option title for an address control's POI type configuration from the "optionstitle"
 * key.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

/**
 * 地址控件选项配置
 */
public class AddressPoiTypeConfigBean extends ControlBean {
    public String optionstitle;

    public AddressPoiTypeConfigBean(JsonObject json) {
        super(json);
        optionstitle = getJsonStr(json, "optionstitle");
    }

}
