/*
 * Parses a function menu's "dataitems" array into a tree of FunctionItemModel entries, where each
 * entry may hold its own nested "dataitems" parsed the same way. Recursion stops at entries with
 * no nested array, whose dataitems stay null. The top-level dataItems list is also null when the
 * key is missing.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.widget.view.functionmenu.FunctionGridItemModel;

import java.util.ArrayList;
import java.util.List;

public class FormFunctionMenuBean extends ControlBean {

    /**
     * Non-static inner class, so each entry needs an enclosing bean, and its getJsonStr calls
     * resolve to the outer bean's method.
     */
    public class FunctionItemModel implements FunctionGridItemModel {
        public String hidden;
        public String icon;
        public String pagecode;
        public String title;
        public List<FunctionItemModel> dataitems;

        @Override
        public String getTitle() {
            return title;
        }

        public void parseModel(JsonObject object) {
            hidden = getJsonStr(object, "hidden");
            icon = getJsonStr(object, "icon");
            pagecode = getJsonStr(object, "pagecode");
            title = getJsonStr(object, "title");

            // Recursive step: each nested object gets a fresh model that parses its own children
            // before it is appended, so order follows the JSON array at every depth.
            if (object.get("dataitems") != null) {
                JsonArray dataitemObj = object.get("dataitems").getAsJsonArray();
                dataitems = new ArrayList<>();
                for (int i = 0; i < dataitemObj.size(); i++) {
                    JsonObject item = dataitemObj.get(i).getAsJsonObject();
                    FunctionItemModel dataitem = new FunctionItemModel();
                    dataitem.parseModel(item);
                    dataitems.add(dataitem);
                }
            }
        }
    }

    public List<FunctionItemModel> dataItems;

    public FormFunctionMenuBean(JsonObject json) {
        super(json);
        if (json.has("dataitems")) {
            JsonArray dataitems = json.get("dataitems").getAsJsonArray();
            dataItems = new ArrayList<>();
            for (int i = 0; i < dataitems.size(); i++) {
                JsonObject item = dataitems.get(i).getAsJsonObject();
                FunctionItemModel dataitem = new FunctionItemModel();
                dataitem.parseModel(item);
                dataItems.add(dataitem);
            }
        }
    }

}
