/*
 * Reads a report control's desc code and style strings from its JSON definition, on top of the
 * fields ControlBean parses.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormReportBean extends ControlBean {
    public String reportDescCode;
    public String style;

    public FormReportBean(JsonObject json) {
        super(json);
        reportDescCode = getJsonStr(json,"reportdesccode");
        style=getJsonStr(json,"style");
    }
}
