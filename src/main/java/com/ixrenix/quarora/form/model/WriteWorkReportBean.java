/*
 * Reads which kind of work report to write from the integer in the "workreporttype" JSON value.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class WriteWorkReportBean extends ControlBean {

    /**
     * workreporttype : "1"
     */

    private int workReportType;//0月报1周报


    public WriteWorkReportBean(JsonObject jsonObject) {
        super(jsonObject);
        int workReportTyp;
        try{
            // A missing key gives 1. A value Gson cannot turn into an int, such as "abc", JSON
            // null or an object, throws and also falls back to 1. The string "0" parses to 0.
            workReportTyp = jsonObject.has("workreporttype") ? jsonObject.get("workreporttype").getAsInt() : 1;
        }catch (Exception e){
            workReportTyp=1;// 1 周报 0 月报
        }
        workReportType = workReportTyp;

    }

    public int getWorkReportType() {
        return workReportType;
    }

}
