/*
 * Adds the rich text editor's useage and viewwidth strings, read from the same-named lowercase
 * JSON keys, to the fields ControlBean parses.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormRichTextEditorBean extends ControlBean {
    public String useage;
    public String viewwidth;

    public FormRichTextEditorBean(JsonObject json) {
        super(json);
        useage =getJsonStr(json,"useage");
        viewwidth =getJsonStr(json,"viewwidth");
    }
}
