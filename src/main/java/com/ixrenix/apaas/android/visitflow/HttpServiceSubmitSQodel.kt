/*
 * A send-queue model that keeps the base model's id, send time and content, and only changes how
 * the request URL is built.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.service.sendqueue.model.UrlSubmitSQModel
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import org.json.JSONException

class HttpServiceSubmitSQodel(id: String, sendTime: Long, content: String) :
    UrlSubmitSQModel(id, sendTime, content) {

    /**
     * For example, a url of "save" becomes the smartCenter base, then "/api/customervisit/", the
     * moduleVersion, and "/save".
     */
    @Throws(JSONException::class)
    override fun formatUrl(url: String): String = "${SpuCoreControll.smartCenter()}/api/customervisit/${SpuCoreControll.moduleVersion}/${url}"
}
