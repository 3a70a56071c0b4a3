/*
 * Fetches the handler details for a chosen fallback node of a process instance. On success it
 * remembers both the returned PersonDescri and the node key that was asked for, so later steps can
 * read them as a matching pair.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.newapproval.constructFallbackNodeDetail
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.utils.CompletionCallback

class RollbackApplyStep(private val approvalManager: ApprovalManager) {

    private var confirmedRollbackKey: String? = null
    val rollbackKey: String? get() = confirmedRollbackKey

    private var confirmedPersonDescri: PersonDescri? = null
    val personDescri: PersonDescri? get() = confirmedPersonDescri

    fun getRollbackNodeDetail(
        processDetail: ProcessDetail,
        rollbackNodeKey: String,
        callback: CompletionCallback<PersonDescri>
    ) {
        val processInstanceId = processDetail.processInstanceId
        val flowCode = processDetail.processDefineId
        // processInstanceId and processDefineId must be non-null, or the !! throws
        // NullPointerException synchronously before the request. The definition id is sent as the
        // flow code.
        val body = constructFallbackNodeDetail(
            rollbackNodeKey,
            processInstanceId!!,
            flowCode!!
        )
        approvalManager.getFallbackNodeDetail(body, object : CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                confirmedPersonDescri = result
                confirmedRollbackKey = rollbackNodeKey
                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }

}
