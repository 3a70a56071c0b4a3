/*
 * Parses a signature pad control's stroke colour, read from the color key with black as fallback,
 * and its stroke width, with 3 as fallback.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

/**
 * 签字控件
 */
public class FormSignatureBean extends ControlBean {

    public String signcolor;
    /**
     * 线条粗细
     */
    public String signwidth;

    public FormSignatureBean(JsonObject json) {
        super(json);
        //控件自身语义属性 线条颜色
        signcolor =  getJsonStr(json,"color","black");
        signwidth =  getJsonStr(json,"signwidth","3");
    }

}
