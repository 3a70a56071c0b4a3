/*
 * Asks ApprovalManager to predict who handles the next step of an approval flow. The request body
 * comes from constructFlowSelectBody, built from the process define id, the current task id (used
 * as the node key) and the business data; the review variant also adds the choice id and name from
 * an ApprovalOpinion. On success, each overload caches the returned PersonDescri and the bizValue
 * it was called with, then forwards the result. A failure is forwarded unchanged and leaves both
 * cached values as they were, so they always describe the last successful prediction unless
 * bizValue is later overwritten through its setter.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.approval.constructFlowSelectBody
import com.ixrenix.apaas.engine.approval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.approval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.approval.model.person.PersonDescri
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.utils.CompletionCallback

class PredictApplyStep(private val approvalManager: ApprovalManager) {

    /**
     * Set only inside a success handler; null until the first prediction succeeds.
     */
    private var _personDescri: PersonDescri? = null
    private var _bizValue: FetchedValue? = null

    /**
     * The setter lets callers replace the cached business value without running a new prediction,
     * so it can stop matching personDescri.
     */
    public var bizValue:FetchedValue?
        get() = _bizValue
        set(value) { _bizValue = value }
    public val personDescri: PersonDescri?
        get() = _personDescri

    // 预测当前申请的下一步流程信息
    fun predictNextStepInfo( applyProcessInstance: ApplyProcessInstance, bizValue: FetchedValue, callback: CompletionCallback<PersonDescri>) {
        val processDefineId = applyProcessInstance.processDefineId
        val nodeKey = applyProcessInstance.taskId
        val map = constructFlowSelectBody(processDefineId,nodeKey,bizValue.bizData)
        approvalManager.predictNextStepInfo(map,object: CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                _personDescri = result
                // Stored together with the result, so the pair reflects the same request.
                _bizValue = bizValue
                callback.successHandler(result)
            }
            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        }

        )
    }

    // 预测当前申请的下一步流程信息
    fun predictNextStepInfo(processDetail: ProcessDetail,bizValue: FetchedValue, callback: CompletionCallback<PersonDescri>) {

        val processDefineId = processDetail.processDefineId
        val nodeKey = processDetail.taskId
        val map = constructFlowSelectBody(processDefineId,nodeKey,bizValue.bizData)
        approvalManager.predictNextStepInfo(map,object: CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                _personDescri = result
                _bizValue = bizValue
                callback.successHandler(result)
            }
            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        }

        )
    }

    // 预测当前审核的下一步流程信息
    fun predictNextStepInfo(processDetail: ProcessDetail, bizValue: FetchedValue, approvalOpinion: ApprovalOpinion, callback: CompletionCallback<PersonDescri>){

        val processDefineId = processDetail.processDefineId
        val nodeKey = processDetail.taskId
        val bizData = bizValue.bizData
        val choiceId = approvalOpinion.choiceId
        val choiceName = approvalOpinion.choiceName
        val map = constructFlowSelectBody(processDefineId,nodeKey,bizData,choiceId,choiceName)
        approvalManager.predictNextStepInfo(map,object: CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                _personDescri = result
                _bizValue = bizValue
                callback.successHandler(result)
            }
            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        }

        )
    }
}
