/*
 * Reads the settings of a work-report list control: the number of rows shown and the add-entry
 * flag. A page size of "20" is used when the configured one is empty.
 */
package com.ixrenix.quarora.form.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class AbstractWorkReportBean extends ControlBean {
    public  String pageSize;//列表展示条数
    public String newReport;//新增入口

    public AbstractWorkReportBean(JsonObject json) {
        super(json);
        pageSize = getJsonStr(json,"pagesize");
        // The fallback is applied after reading, so both a missing and an empty "pagesize" end up
        // as "20".
        pageSize = TextUtils.isEmpty(pageSize) ? "20" : pageSize;
        newReport =getJsonStr(json,"newreport");
    }

}
