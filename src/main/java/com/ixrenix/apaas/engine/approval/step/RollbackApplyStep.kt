/*
 * Loads the details of the node an application would fall back to. It builds the request from the
 * rollback node key plus the instance and define ids of the given ProcessDetail and sends it
 * through ApprovalManager. On success it records the returned PersonDescri together with the key
 * that produced it; on failure it forwards the exception and keeps the old values.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.approval.constructFallbackNodeDetail
import com.ixrenix.apaas.engine.approval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.approval.model.person.PersonDescri
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.utils.CompletionCallback

class RollbackApplyStep(private val approvalManager: ApprovalManager) {

    private var _personDescri: PersonDescri? = null
    private var _rollbackKey: String? = null

    public val rollbackKey: String?
        get() = _rollbackKey
    public val personDescri: PersonDescri?
        get() = _personDescri

    // 获取回退节点的详细信息
    fun getRollbackNodeDetail(processDetail: ProcessDetail, rollbackNodeKey: String, callback: CompletionCallback<PersonDescri>){
        // The `!!` throws a NullPointerException before any request is made if either id is null.
        val processInstanceId = processDetail.processInstanceId!!
        val processDefineId = processDetail.processDefineId!!
        val map = constructFallbackNodeDetail(rollbackNodeKey, processInstanceId, processDefineId)
        approvalManager.getFallbackNodeDetail(map,object: CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                _personDescri = result
                // Saved only after success, so rollbackKey and personDescri always belong to the
                // same response.
                _rollbackKey = rollbackNodeKey
                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        }

        )
    }
}
