/*
 * Builds a bar chart control's settings from its JSON element. The parent constructor runs first
 * and reads the common control fields. Each chart option is then copied as a string. The "data"
 * array, when present, is turned into a list of BarChartData by Gson. A malformed "data" value is
 * printed and skipped, so the string fields stay filled while data stays null.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.xchart.bar.BarChartData;

import java.util.List;

public class FormXcBarBean extends ControlBean {
    public String color;
    public String style;
    public String direction;
    public String showxaxis;
    public String showyaxis;
    public String showvalue;
    public String marktitle;
    public String markvalue;
    public String datatitle;

    /**
     * Stays null when the element has no "data" key or when Gson throws JsonSyntaxException while
     * parsing it.
     */
    public List<BarChartData> data;

    public FormXcBarBean(JsonObject ele) {
        super(ele);
        color = this.getJsonStr(ele, "color");
        style = this.getJsonStr(ele, "style");
        direction = this.getJsonStr(ele, "direction");
        showxaxis = this.getJsonStr(ele, "showxaxis");
        showyaxis = this.getJsonStr(ele, "showyaxis");
        showvalue = this.getJsonStr(ele, "showvalue");

        marktitle = this.getJsonStr(ele, "marktitle");
        markvalue = this.getJsonStr(ele, "markvalue");
        datatitle = this.getJsonStr(ele, "datatitle");

        try{
            if(ele.has("data")){
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // BarChartData objects instead of untyped maps.
                data = new Gson().fromJson(ele.get("data"), new TypeToken<List<BarChartData>>(){}.getType());
            }
        }catch (JsonSyntaxException jse){
            jse.printStackTrace();
        }
    }
}
