/*
 * Dropdown list control bean. It reads clear-button visibility and turns each entry of the options
 * array into a DropdownOptionValue, marking entries whose isselected is "1" as selected by
 * default.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.view.dropdown.DropdownOptionValue;

import java.util.ArrayList;
import java.util.List;

public class FormDropdownListBean  extends ControlBean {


    public List<DropdownOptionValue> options = new ArrayList<>();
    public String hiddenClearBtn;

    public FormDropdownListBean(JsonObject controlJsonObj) {
        super(controlJsonObj);

        hiddenClearBtn = getJsonStr(controlJsonObj, "hiddenclearbtn", "0");

        if (controlJsonObj.has("options")) {
            JsonArray optionArray = controlJsonObj.get("options").getAsJsonArray();
            for (int i = 0; i < optionArray.size(); i++) {
                JsonObject optionJson = optionArray.get(i).getAsJsonObject();
                String isSelected = getJsonStr(optionJson, "isselected");
                String key = getJsonStr(optionJson, "key");
                String value = getJsonStr(optionJson, "text");
                // An entry is skipped only when both key and text are blank. isBlank is called on
                // both, so a null from getJsonStr would throw here.
                if (!key.isBlank() || !value.isBlank()) {
                    // The text is passed as the first constructor argument and the key as the
                    // second.
                    DropdownOptionValue op = new DropdownOptionValue(value, key).setDefaultSelected("1".equals(isSelected));
                    options.add(op);
                }

            }
        }
    }

    public class FormDropdownOption {
        public String key;
        public String text;
        public String isSelected;
    }
}
