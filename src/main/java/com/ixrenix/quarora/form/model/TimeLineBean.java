/*
 * Builds a timeline control from JSON. It reads the paging and refresh flags, then turns each
 * entry of the "rows" array into a child view bean, stored by name in rowsBeanMap.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;

import java.util.HashMap;
import java.util.Map;

public class TimeLineBean extends ControlBean{
    /**
     * Rows are keyed by name, so a later row with the same name replaces an earlier one.
     */
    public Map<String,ViewBean> rowsBeanMap = new HashMap<>();

    /**
     * pageable : 1
     * refreshable : 1
     */

    public String pageable;//是否允许翻页
    public String refreshable;//是否允许刷新


    public TimeLineBean(JsonObject jsonObject) {
        super(jsonObject);
        pageable = getJsonStr(jsonObject, "pageable");
        refreshable = getJsonStr(jsonObject, "refreshable");

        // Any exception in this block is printed and swallowed, for example a non-object entry
        // failing the cast. rowsBeanMap then keeps only the rows added before the failure.
        try{
            if(jsonObject.has("rows")){
                JsonArray jsonArray = jsonObject.get("rows").getAsJsonArray();
                for (int i = 0; i<jsonArray.size(); i++){//每一个表格行
                    JsonObject j = (JsonObject) jsonArray.get(i);
                    // This writes into the caller's JSON object, so every entry reaches
                    // createViewBean marked as a row.
                    j.addProperty("type","row");
                    ViewBean rowsBean = createViewBean(j, this);
                    if(rowsBean != null){
                        rowsBeanMap.put(rowsBean.getName(),rowsBean);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
