/*
 * Sends a client version check as a POST to the business endpoint, using the standard business
 * headers and an empty body map. It then waits on the response and converts it into a no-error
 * result in one chain.
 */
package com.ixrenix.apaas.service.appupgrade.ninja

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest

class SlientUpgradeHttpOperation {

    /**
     * 版本检查
     */
    fun upgradeRequestAbout(): BizNoErrResult {
        // The empty mutable map is the whole request body, so the check carries no parameters of
        // its own.
        return BizHttpRequest.sendBizHttpRequest(
            BizHttpAddress.bizEndpoint + "/api/teapi/account/clientversion/checkclientversion",
            BizHttpHeader.makeHeader(),
            BizHttpMethod.POST,
            mutableMapOf<String, String>()
        ).waitForResponse().toNoErrResult()
    }


}
