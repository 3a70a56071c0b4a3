/*
 * Date range control bean. It reads limits, minimum and maximum differences, unit, format and
 * display settings from the control JSON and resolves a text colour. It builds two option lists:
 * custom options as key and text pairs, and preset ranges whose range expression is evaluated and
 * then parsed into a JSON object.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser;
import com.ixrenix.apaas.widget.bean.DefRangesOption;

import java.util.ArrayList;
import java.util.List;

public class FormDateRangeBean extends ControlBean {


    public String color;
    public String min;
    public String max;
    public String lowerLimit;
    public String upperLimit;
    public String fontsize;
    public String displayStyle;
    public String minDiff;
    public String maxDiff;
    public String unit;
    public String format;
    public String hiddenClearBtn;
    /**
     * Unlike the date picker's list, both lists stay null unless their key is present in the JSON,
     * so readers must check for null.
     */
    public List<FormDateRangeOption> customOptions;
    public List<DefRangesOption> defRanges;

    public FormDateRangeBean(JsonObject controlJsonObj) {
        super(controlJsonObj);

        displayStyle = getJsonStr(controlJsonObj, "displaystyle");
        lowerLimit = getJsonStr(controlJsonObj, "lowerlimit");
        upperLimit = getJsonStr(controlJsonObj, "upperlimit");
        fontsize = getJsonStr(controlJsonObj, "fontsize","14");
        color = getJsonStr(controlJsonObj, "color");
        max = getJsonStr(controlJsonObj, "max");
        max = getJsonStr(controlJsonObj, "max");
        min = getJsonStr(controlJsonObj, "min");
        minDiff = getJsonStr(controlJsonObj, "mindiff");
        maxDiff = getJsonStr(controlJsonObj, "maxdiff");
        unit = getJsonStr(controlJsonObj, "unit");
        format = getJsonStr(controlJsonObj, "format");
        hiddenClearBtn = getJsonStr(controlJsonObj, "hiddenclearbtn");

        // Replaces the color read above. color wins over textcolor, and the name "text1" is used
        // when both are empty.
        if (!TextUtils.isEmpty(getJsonStr(controlJsonObj, "color"))) {
            color = getJsonStr(controlJsonObj, "color");
        } else if (!TextUtils.isEmpty(getJsonStr(controlJsonObj, "textcolor"))) {
            color = getJsonStr(controlJsonObj, "textcolor");
        } else {
            color = "text1";
        }

        if (controlJsonObj.has("customoptions")) {
            JsonArray customOptionArray = controlJsonObj.get("customoptions").getAsJsonArray();
            customOptions = new ArrayList<>();
            FormDateRangeOption op;
            for (int i = 0; i < customOptionArray.size(); i++) {
                JsonObject optionJson = customOptionArray.get(i).getAsJsonObject();
                op = new FormDateRangeOption();
                op.key = getJsonStr(optionJson, "key");
                op.text = getJsonStr(optionJson, "text");
                customOptions.add(op);
            }
        }

        if (controlJsonObj.has("defranges")) {
            JsonArray defrangesArray = controlJsonObj.get("defranges").getAsJsonArray();
            defRanges = new ArrayList<>();
            for (int i = 0; i < defrangesArray.size(); i++) {
                JsonObject optionJson = defrangesArray.get(i).getAsJsonObject();

                String text = getJsonStr(optionJson, "text");
                String range = getJsonStr(optionJson, "range");
                // Each range string is evaluated as an expression first, and the result is parsed
                // by Gson into a JSON object. Text that Gson cannot parse throws out of the
                // constructor, since nothing here catches it.
                range = LogicExpressionParser.parseAndValuateExpression(range); // 解析计算表达式
                Gson gson = new Gson();
                JsonObject jo = gson.fromJson(range, JsonObject.class);
                DefRangesOption op = new DefRangesOption(text, jo);
                defRanges.add(op);
            }
        }
    }


    /**
     * As a non-static inner class, each option instance is bound to an enclosing bean, which the
     * constructor above supplies when it creates one.
     */
    public class FormDateRangeOption {
        public String key;
        public String text;
    }

}
