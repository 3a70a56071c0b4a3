/*
 * Fetches the startup UI information for a process definition and keeps the last successful
 * result, so later steps can read it through uiInfo.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.approval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.utils.CompletionCallback

class PreApplyStep(private val approvalManager: ApprovalManager) {
    /**
     * 预提交数据
     * */
    private var _uiInfo: NewUiInfo? = null
    /**
     * This is null until preAddFlow succeeds. A failed call leaves any earlier value in place.
     */
    val uiInfo
        get() = _uiInfo

    fun preAddFlow(
        processDefineKey: String,
        callback: CompletionCallback<NewUiInfo>,
    ) {
        approvalManager.preAddFlow(processDefineKey, object : CompletionCallback<NewUiInfo> {
            override fun successHandler(uiInfo: NewUiInfo) {
                // The value is stored before the caller is notified, so the callback can already
                // read it through uiInfo.
                _uiInfo = uiInfo
                callback.successHandler(uiInfo)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }
}
