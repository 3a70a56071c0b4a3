/*
 * Address control bean. It copies text colour, colour and font size from the control JSON as
 * given. It fills display mode ("default"), region marking ("0"), auto-locate ("1") and address
 * editability ("1") with those defaults when their keys are missing.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormAddressBean extends ControlBean {

    public String color;
    public String textColor;
    public String fontSize;
    public String displayMode;
    public String markRegion; //是否需要显示选中区域的范围
    public String autoLocate;
    public String addreditable;

    public FormAddressBean(JsonObject controlJsonObj) {
        super(controlJsonObj);

        textColor = getJsonStr(controlJsonObj, "textcolor");
        color = getJsonStr(controlJsonObj, "color");
        fontSize = getJsonStr(controlJsonObj, "fontsize");
        displayMode = getJsonStr(controlJsonObj, "displaymode", "default");
        markRegion = getJsonStr(controlJsonObj, "markregion", "0");
        autoLocate = getJsonStr(controlJsonObj, "autolocate", "1");
        addreditable = getJsonStr(controlJsonObj, "addreditable", "1");
    }
}
