/*
 * Submits like UrlSubmitSQModel, but places each relative URL under the business endpoint's dy-biz
 * API path before posting.
 */
package com.ixrenix.apaas.service.sendqueue.model

import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress

class ModelLogicSubmitSQodel(
    id: String,
    sendTime: Long,
    content: String
) : UrlSubmitSQModel(id, sendTime, content) {

    override fun formatUrl(url: String): String {
        return "${BizHttpAddress.bizEndpoint}/api/teapi/dy-biz/${url}"
    }
}
