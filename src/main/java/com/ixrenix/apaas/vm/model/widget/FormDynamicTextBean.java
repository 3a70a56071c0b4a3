/*
 * Extends the text control's model with a list of display options read from the JSON "options"
 * array. Each option holds a color, icon, key, text and background color, and options are kept in
 * array order.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FormDynamicTextBean extends FormTextBean {

    public class DynamicTextValue {
        public String color;
        public String icon;
        public String key;
        public String text;
        public String bgcolor;
    }

    /**
     * Stays empty, never null, when the JSON has no "options" key.
     */
    public List<DynamicTextValue> options = new ArrayList<>();

    public FormDynamicTextBean(JsonObject json) {
        super(json);
        if (json.has("options")) {
            JsonArray opts = json.get("options").getAsJsonArray();
            for (int i = 0; i < opts.size(); i++) {
                JsonObject obj = opts.get(i).getAsJsonObject();
                DynamicTextValue textValue = new DynamicTextValue();
                // Each field is whatever getJsonStr returns for that key, so missing keys get no
                // default here.
                textValue.color = getJsonStr(obj, "color");
                textValue.icon = getJsonStr(obj, "icon");
                textValue.key = getJsonStr(obj, "key");
                textValue.text = getJsonStr(obj, "text");
                textValue.bgcolor = getJsonStr(obj, "bgcolor");
                options.add(textValue);
            }
        }
    }
}
