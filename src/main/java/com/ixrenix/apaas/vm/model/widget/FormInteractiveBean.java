/*
 * Control model that copies the refreshable, key, topic and rotation strings from its JSON as
 * getJsonStr returns them, with no defaults or validation.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormInteractiveBean extends ControlBean {

    public String refreshable;
    public String key;
    public String topic;
    public String rotation;

    public FormInteractiveBean(JsonObject json) {
        super(json);
        this.refreshable = getJsonStr(json, "refreshable");
        this.key = getJsonStr(json, "key");
        this.topic = getJsonStr(json, "topic");
        this.rotation = getJsonStr(json, "rotation");
    }

}
