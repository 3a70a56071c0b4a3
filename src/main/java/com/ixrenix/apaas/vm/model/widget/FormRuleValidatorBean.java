/*
 * Parses a rule validator control together with the associated photo entries in its JSON, each
 * entry holding a key and a control string. The constructor walks the associatedphoto array in
 * order and wraps every element as a nested AssociatedPhotoBean, which exposes its two values
 * through plain getters and setters.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.BaseBean;
import com.ixrenix.apaas.base.component.bean.ControlBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则校验控件
 */
public class FormRuleValidatorBean extends ControlBean {
    public List<AssociatedPhotoBean> associatedPhoto = new ArrayList<>();

    public FormRuleValidatorBean(JsonObject json) {
        super(json);
        // The associatedphoto key must be present and hold an array of objects; otherwise the get,
        // array or object conversion throws out of the constructor.
        JsonArray photoJson = json.get("associatedphoto").getAsJsonArray();
        for (JsonElement jsonElement : photoJson) {
            associatedPhoto.add(new AssociatedPhotoBean(jsonElement.getAsJsonObject()));
        }
    }

    public static class AssociatedPhotoBean extends BaseBean {
        private String key;
        private String control;

        public AssociatedPhotoBean(JsonObject json) {
            super(json);
            key = getAsString(json, "key");
            control = getAsString(json, "control");
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getControl() {
            return control;
        }

        public void setControl(String control) {
            this.control = control;
        }
    }

}
