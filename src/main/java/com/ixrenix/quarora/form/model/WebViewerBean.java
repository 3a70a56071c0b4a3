/*
 * Reads a web viewer control's request and display settings from JSON, and tells callers whether
 * the request body should be sent as JSON.
 */
package com.ixrenix.quarora.form.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class WebViewerBean extends ControlBean {
    public String displayMode;//显示地址(-1 不显示) 时间顺序
    public String myFlex;
    public String methodType;

    public String contentType;//请求设置
    public String hasToken;//是否携带token

    /**
     * True when contentType is empty or differs from the exact form-encoded string. Because the
     * test is exact equality, "application/x-www-form-urlencoded; charset=UTF-8" also counts as
     * JSON.
     */
    public boolean isJsonType(){
        if(TextUtils.isEmpty(contentType)){
            return true;
        }
        return !contentType.equals("application/x-www-form-urlencoded");
    }
    public WebViewerBean(JsonObject jsonObject) {
        super(jsonObject);
        displayMode = getJsonStr(jsonObject, "displaymode");
        methodType = getJsonStr(jsonObject, "methodtype", "" );
        contentType = getJsonStr(jsonObject, "contenttype", "");
        hasToken = getJsonStr(jsonObject, "hastoken", "0");
        // An empty or missing display mode becomes "-1".
        displayMode = TextUtils.isEmpty(displayMode) ? "-1" : displayMode;
        myFlex = getJsonStr(jsonObject,"flex");
        // setFlex changes the inherited flex, while myFlex keeps the null or empty value it read.
        if(myFlex == null || myFlex.equals("")){
            setFlex("1");
        }
    }
}
