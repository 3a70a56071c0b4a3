/*
 * Fetches the UI info for a process definition key through ApprovalManager, caches it in _uiInfo
 * on success, then forwards it to the caller. uiInfo exposes that cache and stays null until a
 * fetch succeeds.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.utils.CompletionCallback

class PreApplyStep(private val approvalManager: ApprovalManager) {

    private var _uiInfo: NewUiInfo? = null

    val uiInfo:NewUiInfo?
        get() = this._uiInfo

    fun preAddFlow(processDefineKey: String, callback: CompletionCallback<NewUiInfo>){
        approvalManager.preAddFlow(processDefineKey, object : CompletionCallback<NewUiInfo>{
            override fun successHandler(result: NewUiInfo) {
                // The result is cached before the caller is notified, so uiInfo is already set
                // inside the caller's success handler.
                this@PreApplyStep._uiInfo = result
                callback.successHandler(result)
            }

            // A failure leaves any earlier cached value unchanged.
            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }

        })
    }
}
