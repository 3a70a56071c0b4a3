/*
 * Reads continuous-scan settings, passing "0" as the default for both auto-return and scan type.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class ContinueScanBean extends ControlBean {

    public String scanType;//扫码方式
    public String autoReturn;

    public ContinueScanBean(JsonObject json) {
        super(json);
        autoReturn = getJsonStr(json, "autoreturn", "0");
        scanType = getJsonStr(json, "scantype", "0");
    }
}
