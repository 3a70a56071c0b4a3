/*
 * Date picker control bean. It reads range limits, unit, format, font size and clear-button
 * visibility from the control JSON, resolves a text colour, and collects custom options as key and
 * text pairs.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.bean.CustomOption;

import java.util.ArrayList;
import java.util.List;

public class FormDatePickerBean extends ControlBean {

    public String min;
    public String max;
    public String lowerLimit;
    public String upperLimit;
    public String unit;
    public String format;
    public String textColor;
    public String fontSize;
    public String hiddenClearBtn;
    public List<CustomOption> customOptions = new ArrayList<>();

    public FormDatePickerBean(JsonObject controlJsonObj) {
        super(controlJsonObj);

        min = getJsonStr(controlJsonObj, "min");
        max = getJsonStr(controlJsonObj, "max");
        lowerLimit = getJsonStr(controlJsonObj, "lowerlimit");
        upperLimit = getJsonStr(controlJsonObj, "upperlimit");
        unit = getJsonStr(controlJsonObj, "unit");
        format = getJsonStr(controlJsonObj, "format");
        fontSize = getJsonStr(controlJsonObj, "fontsize");
        hiddenClearBtn = getJsonStr(controlJsonObj, "hiddenclearbtn", "0");


        // color takes priority over textcolor; when both are empty, the text colour falls back to
        // the name "text1". For example, an empty color with textcolor "#333333" gives "#333333".
        if (!TextUtils.isEmpty(getJsonStr(controlJsonObj, "color"))) {
            textColor = getJsonStr(controlJsonObj, "color");
        } else if (!TextUtils.isEmpty(getJsonStr(controlJsonObj, "textcolor"))) {
            textColor = getJsonStr(controlJsonObj, "textcolor");
        } else {
            textColor = "text1";
        }

        // customOptions stays an empty list when the key is missing. The value must be a JSON
        // array and each element a JSON object, or Gson's getAs calls throw; nothing in this
        // constructor catches that.
        if (controlJsonObj.has("customoptions")) {
            JsonArray customOptionArray = controlJsonObj.get("customoptions").getAsJsonArray();
            CustomOption op;
            for (int i = 0; i < customOptionArray.size(); i++) {
                JsonObject optionJson = customOptionArray.get(i).getAsJsonObject();
                op = new CustomOption();
                op.key = getJsonStr(optionJson, "key");
                op.text = getJsonStr(optionJson, "text");
                customOptions.add(op);
            }
        }
    }

}
