/*
 * Reads a data-tree control's settings (text style, search, scene, intermediate selection mode,
 * data source, autofill, background color and clear button) from its JSON node as strings. Only
 * textstyle is guarded with json.has, and only hiddenclearbtn is read with an explicit default.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class DataTreeBean extends ControlBean {

    public String textstyle;
    public String searchable;
    public String scene;
    public String intermediateselectmode;

    public String datasource;
    public String autofillvalue;//数据填充
    public String bgcolor;
    public String hiddenClearBtn;
    public DataTreeBean(JsonObject json) {
        super(json);
        // An absent textstyle becomes "" through the json.has guard rather than through
        // getJsonStr.
        textstyle = json.has("textstyle") ? getJsonStr(json,"textstyle"):"";
        searchable = getJsonStr(json,"searchable");
        scene = getJsonStr(json,"scene");
        intermediateselectmode = getJsonStr(json,"intermediateselectmode");
        datasource = getJsonStr(json,"datasource");
        autofillvalue = getJsonStr(json,"autofillvalue");
        bgcolor = getJsonStr(json,"bgcolor");
        // Passes "0" as the default for hiding the clear button.
        hiddenClearBtn = getJsonStr(json,"hiddenclearbtn","0");
    }

}
