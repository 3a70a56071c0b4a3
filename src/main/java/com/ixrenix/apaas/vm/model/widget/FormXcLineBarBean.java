/*
 * Reads a combined line and bar chart control from its JSON element. The parent constructor
 * handles the common control fields, and the display flags and palette are copied as strings. The
 * optional "bar" and "line" objects are each mapped onto XcLineBarOption.Option by one shared Gson
 * instance. Only JsonSyntaxException is caught, and it is printed, not thrown.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarOption;

public class FormXcLineBarBean extends ControlBean {
    public String title;
    public String showlegend;
    public String showxaxis;
    public String showyaxis;
    public String showreflines;
    public String palette;
    public String slanted;
    /**
     * Null when the element has no "bar" key or its parse fails.
     */
    public XcLineBarOption.Option barOption;
    public XcLineBarOption.Option lineOption;

    public FormXcLineBarBean(JsonObject ele) {
        super(ele);
        title = this.getJsonStr(ele, "title");
        showlegend = this.getJsonStr(ele, "showlegend");
        showxaxis = this.getJsonStr(ele, "showxaxis");
        showyaxis = this.getJsonStr(ele, "showyaxis");
        showreflines = this.getJsonStr(ele, "showreflines");
        palette = this.getJsonStr(ele, "palette");
        slanted = this.getJsonStr(ele, "slanted");

        try{
            Gson gson = new Gson();
            if(ele.has("bar")){
                barOption = gson.fromJson(ele.get("bar"), XcLineBarOption.Option.class);
            }
            // Sits in the same try block as the bar parse, so a malformed "bar" value also skips
            // this line and leaves lineOption null.
            if(ele.has("line")){
                lineOption = gson.fromJson(ele.get("line"), XcLineBarOption.Option.class);
            }
        }catch (JsonSyntaxException jse){
            jse.printStackTrace();
        }
    }
}
