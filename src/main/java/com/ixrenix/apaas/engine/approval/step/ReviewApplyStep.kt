/*
 * Fetches the detail of one flow step through ApprovalManager. On success it keeps the result
 * twice, as the typed ProcessDetail and as a generic map made by round-tripping it through Gson
 * JSON, then passes the typed result on. A failure is forwarded and leaves the previous values in
 * place.
 */
package com.ixrenix.apaas.engine.approval.step

import com.google.gson.Gson
import com.ixrenix.apaas.engine.approval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.utils.CompletionCallback

class ReviewApplyStep(private val approvalManager: ApprovalManager) {

    private var _processDetail: ProcessDetail? = null
    private var _processDetailRaw: Map<*,*>? = null

    public val processDetail: ProcessDetail?
        get() = _processDetail
    /**
     * The cast is unchecked; Gson builds the map from a JSON object, so its keys are strings, and
     * untyped numbers inside it come back as Double.
     */
    public val processDetailRaw : Map<String,Any>?
        get() = _processDetailRaw as Map<String, Any>?

    fun getFlowStepDetail(instanceId: String, taskId: String, taskKey: String, defineId: String, callback: CompletionCallback<ProcessDetail>){
        approvalManager.getFlowStepDetail(instanceId,taskId,taskKey,defineId, object :CompletionCallback<ProcessDetail>{
            override fun successHandler(result: ProcessDetail) {
                _processDetail = result
                // A fresh Gson instance serializes the stored object; nested objects become nested
                // maps after parsing.
                val toJson = Gson().toJson(_processDetail)
                _processDetailRaw = Gson().fromJson(toJson, MutableMap::class.java)
                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }
}
