/*
 * Reads a phone number control's options from JSON. Country code defaults to "none", call and
 * message actions to "0", legal type to "mobile", color to "text1" and font size to "14";
 * maxLength has no default.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormPhoneNumberBean extends ControlBean {
    
    public String countryCode;
    public String enableCall;
    public String enableSendMessage;
    public String legalType;
    public String maxLength;// 号码最大长度

    public String color ;
    public String fontsize ; 
    
    public FormPhoneNumberBean(JsonObject json) {
        super(json);
        this.countryCode = getJsonStr(json, "countrycode", "none");
        this.enableCall = getJsonStr(json, "enablecall", "0");
        this.enableSendMessage = getJsonStr(json, "enablesendmessage", "0");
        this.legalType = getJsonStr(json, "legaltype", "mobile");
        this.maxLength = getJsonStr(json, "maxlength");

        this.color = getJsonStr(json, "color", "text1");
        this.fontsize = getJsonStr(json, "fontsize", "14");

    }

}
