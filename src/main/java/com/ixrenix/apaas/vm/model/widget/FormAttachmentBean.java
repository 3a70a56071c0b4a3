/*
 * Attachment control bean that reads upload settings from the control JSON. The file count and
 * size limits are kept as strings, defaulting to "10" and "20".
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormAttachmentBean extends ControlBean {

    public boolean enableUploadFile;

    public String maxNumber;

    public String maxSize;

    public String storage;

    @Deprecated
    public String accept;

    public FormAttachmentBean(JsonObject controlJsonObj) {
        super(controlJsonObj);
        // Readonly is read again here with a default of "1", so an attachment whose JSON has no
        // readonly key ends up readonly.
        setReadonly(getJsonStr(controlJsonObj, "readonly", "1"));
        String enableStr = getJsonStr(controlJsonObj, "enableuploadfile", "0");
        // "1", or "true" in any letter case, enables uploads; anything else, including the default
        // "0", disables them.
        enableUploadFile = "1".equals(enableStr) || "true".equalsIgnoreCase(enableStr);
        maxNumber = getJsonStr(controlJsonObj, "maxnumber", "10");
        maxSize = getJsonStr(controlJsonObj, "maxsize", "20");
        storage = getJsonStr(controlJsonObj, "storage", "storage");
        accept = getJsonStr(controlJsonObj, "accept");
    }
}
