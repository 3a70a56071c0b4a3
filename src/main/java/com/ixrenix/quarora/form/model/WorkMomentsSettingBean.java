/*
 * Wraps a work-moments settings control and adds nothing to the fields ControlBean reads from its
 * JSON.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class WorkMomentsSettingBean extends ControlBean {

    public WorkMomentsSettingBean(JsonObject jsonObject) {
        super(jsonObject);
    }
}
