/*
 * Reads a location control's options from JSON. The named refresh rate is converted into a fixed
 * numeric string, and a base location is kept only when both coordinates are present.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.utils.StringUtil;

public class FormLocationBean extends ControlBean {

    public String showpoi;
    public String displayType;
    public String adjustRadius;

    public static class BaseLoc {
        public String latitude;
        public String longitude;
        public String range;
        public String strict;
    }

    public BaseLoc baseloc;
    public String offlineLocatable;
    public String refreshrate;

    public FormLocationBean(JsonObject json) {
        super(json);
        this.showpoi = getJsonStr(json, "showpoi", "0");
        this.displayType = getJsonStr(json, "displaytype");
        this.adjustRadius = getJsonStr(json, "adjustradius");
        this.offlineLocatable = getJsonStr(json, "offlinelocatable");

        String refresh = "normal";//ultralow low normal high ultrahigh
        // refresh stays "normal" unless the raw value passes isNotBlank, so the switch below
        // always gets a value, even for a missing key.
        if (StringUtil.isNotBlank(getJsonStr(json, "refreshrate"))) {
            refresh = getJsonStr(json, "refreshrate");
        }
        // Maps names to fixed strings: "ultrahigh" 10, "high" 20, "low" 180, "ultralow" 600.
        // "normal" and any other name, such as "medium", give 60.
        switch (refresh) {
            case "ultrahigh":
                this.refreshrate = "10";
                break;
            case "high":
                this.refreshrate = "20";
                break;
            case "low":
                this.refreshrate = "180";
                break;
            case "ultralow":
                this.refreshrate = "600";
                break;
            case "normal":
            default:
                this.refreshrate = "60";
                break;
        }

        if (json.get("baseloc") != null) {
            JsonObject baselocObj = json.get("baseloc").getAsJsonObject();
            this.baseloc = new BaseLoc();
            this.baseloc.latitude = getJsonStr(baselocObj, "latitude");
            this.baseloc.longitude = getJsonStr(baselocObj, "longitude");
            this.baseloc.range = getJsonStr(baselocObj, "range");
            this.baseloc.strict = getJsonStr(baselocObj, "strict");
            // A blank range defaults to "500" before the coordinate check.
            if (StringUtil.isBlank(baseloc.range)) {
                baseloc.range = "500";
            }
            // Incomplete coordinates drop the whole base location, so a null baseloc means either
            // no "baseloc" object or one missing its latitude or longitude.
            if (StringUtil.isBlank(baseloc.latitude) || StringUtil.isBlank(baseloc.longitude)) {
                baseloc = null;
            }
        }
    }
}
