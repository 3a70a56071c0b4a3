/*
 * Parses a select box control: its option list, selection mode, column count and display style,
 * plus two flags that are on only for 1. Each JSON option becomes a SelectItemValue built from
 * text, key and color, and is marked selected when isselected is 1. getStyle combines the display
 * style with isMulti to choose a SelectStyle for the view.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.view.selectbox.SelectItemValue;
import com.ixrenix.apaas.widget.view.selectbox.SelectStyle;

import java.util.ArrayList;
import java.util.List;

public class FormSelectBoxBean extends ControlBean {
    /**
     * Stays null, rather than empty, when the JSON has no options key.
     */
    public List<SelectItemValue> options;
    //1:true
    private String multiSelectable;
    public String colnum;
    //取值：button,radio,buttongroup
    public String displayStyle;
    public boolean notWrapOptions;
    public boolean autoWidth;

    public FormSelectBoxBean(JsonObject json) {
        super(json);
        multiSelectable = getJsonStr(json, "multiselectable");
        colnum = getJsonStr(json, "colnum");
        displayStyle = getJsonStr(json, "displaystyle");
        String autoWrapValue = getJsonStr(json, "notwrapoptions");
        String autoWidthValue = getJsonStr(json, "autowidth");
        // Only the exact string 1 turns a flag on; values such as true give false.
        notWrapOptions = "1".equals(autoWrapValue);
        autoWidth = "1".equals(autoWidthValue);
        if (json.has("options")) {
            JsonArray items = json.get("options").getAsJsonArray();
            options = new ArrayList<>();
            JsonObject option;
            for (int i = 0; i < items.size(); i++) {
                option = items.get(i).getAsJsonObject();
                SelectItemValue itemValue = new SelectItemValue(getJsonStr(option, "text"),
                    getJsonStr(option, "key"), getJsonStr(option, "color"));
                itemValue.setSelected("1".equals(getJsonStr(option, "isselected")));
                options.add(itemValue);
            }
        }
    }

    public boolean isMulti() {
        return "1".equals(multiSelectable);
    }

    /**
     * button gives Box and buttongroup gives ButtonGroup; any other value, including radio or
     * none, falls back by mode, e.g. multiselectable 1 gives Normal and 0 gives NormalRadio.
     */
    public SelectStyle getStyle() {
        if ("button".equals(displayStyle)) {
            return SelectStyle.Box;
        } else if ("buttongroup".equals(displayStyle)) {
            return SelectStyle.ButtonGroup;
        } else {
            if (isMulti()) {
                return SelectStyle.Normal;
            } else {
                return SelectStyle.NormalRadio;
            }
        }
    }
}
