/*
 * Builds a panel control's model from JSON. Layout, fold, icon, border and content padding options
 * are copied as strings, defaulting to "", except shape and style, which default to "rect" and
 * "basic". Any "buttons" array is turned into child view models through createViewBean, with this
 * panel as parent.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;

import java.util.ArrayList;
import java.util.List;

public class FormPanelBean extends ControlBean {

    public String flexDirection;
    public String justifyContent;
    public String alignItems;
    public String foldStatus;
    public String hideIndicator;
    public String icon;
    public String iconColor;
    public String shape;
    public String style;
    public String tips;
    public String borderWidth;
    public String borderColor;
    public String borderSides;
    public String shadow;

    public String contentPaddingLeft;
    public String contentPaddingRight;
    public String contentPaddingTop;
    public String contentPaddingBottom;

    public String contentBgColor;

    /**
     * Null when the JSON has no "buttons" array; an empty list when the array is empty.
     */
    public List<ViewBean> buttons;

    public FormPanelBean(JsonObject json) {
        super(json);

        this.flexDirection = getJsonStr(json, "flexdirection");
        this.justifyContent = getJsonStr(json, "justifycontent");
        this.alignItems = getJsonStr(json, "alignitems");
        this.foldStatus = getJsonStr(json, "foldstatus");
        this.hideIndicator = getJsonStr(json, "hideindicator", "");
        this.icon = getJsonStr(json, "icon", "");
        this.iconColor = getJsonStr(json, "iconcolor", "");
        this.shape = getJsonStr(json, "shape", "rect");
        this.style = getJsonStr(json, "style", "basic");
        this.tips = getJsonStr(json, "tips", "");

        this.borderWidth = getJsonStr(json, "borderwidth", "");
        this.borderColor = getJsonStr(json, "bordercolor", "");
        this.borderSides = getJsonStr(json, "bordersides", "");
        this.shadow = getJsonStr(json, "shadow", "");

        this.contentPaddingLeft = getJsonStr(json, "contentpaddingleft", "");
        this.contentPaddingRight = getJsonStr(json, "contentpaddingright", "");
        this.contentPaddingTop = getJsonStr(json, "contentpaddingtop", "");
        this.contentPaddingBottom = getJsonStr(json, "contentpaddingbottom", "");

        this.contentBgColor = getJsonStr(json, "contentbgcolor", "");

        // The isJsonArray check means a "buttons" value of another type is ignored instead of
        // failing the whole panel.
        if (json.has("buttons") && json.get("buttons").isJsonArray()) {
            JsonArray buttonArray = json.get("buttons").getAsJsonArray();
            List<ViewBean> childL = new ArrayList<>();
            for (int i = 0; i < buttonArray.size(); i++) {
                JsonObject child = buttonArray.get(i).getAsJsonObject();
                // Each button is built in its own try, so one failing entry is logged and skipped
                // while the rest are kept; a null result is also dropped. For three entries where
                // the second throws, buttons ends with two beans in JSON order.
                try {
                    ViewBean bean = createViewBean(child, this);
                    if (bean != null) {
                        childL.add(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            buttons = childL;
        }
    }
}
