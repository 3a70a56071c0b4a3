/*
 * Holds a pop-up view's settings read from its JSON element. The JSON keys are all lower case,
 * while some fields use camel case. showclosebutton and titlealignment are read with an extra
 * third argument, "1" and "left", unlike the other keys.
 */
package com.ixrenix.apaas.vm.scene.popview.bean;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormPopViewBean extends ControlBean {

    public String needConfirm;
    public String confirmTitle;
    public String showclosebutton;
    public String resetWhenOpen;
    public String titlealignment;

    public FormPopViewBean(JsonObject ele) {
        super(ele);
        needConfirm = this.getJsonStr(ele,"needconfirm");
        confirmTitle = this.getJsonStr(ele,"confirmtitle");
        showclosebutton = this.getJsonStr(ele,"showclosebutton","1");
        resetWhenOpen = this.getJsonStr(ele,"resetwhenopen");
        titlealignment = this.getJsonStr(ele,"titlealignment","left");
    }
}
