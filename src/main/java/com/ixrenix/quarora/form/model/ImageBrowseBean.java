/*
 * Builds an image-browse control from JSON, adding only the "linktitle" text to the fields that
 * ControlBean reads.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class ImageBrowseBean extends ControlBean {

    /**
     * linktitle : 我是链接
     */

    public String linkTitle;


    public ImageBrowseBean(JsonObject jsonObject) {
        super(jsonObject);
        linkTitle = getJsonStr(jsonObject, "linktitle");
    }
}
