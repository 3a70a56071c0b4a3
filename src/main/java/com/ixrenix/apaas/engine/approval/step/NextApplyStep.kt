/*
 * Sends approval-flow actions to the server through ApprovalManager: new applications, draft
 * submissions, resubmissions from the detail page, withdrawal, abandonment and draft deletion.
 * Every method except applyOldDeleteProcess follows the same path: it reads task identifiers and
 * business-object names, builds a request body with the matching construct*SubmitBody function,
 * then reads a model code and a logic code from the configuration's actions and passes them with
 * the body to applyFlowProcess. The caller's callback gets the result unchanged through a
 * forwarding wrapper. The class keeps no state besides the manager, so its methods can be called
 * in any order.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.approval.constructAbandonSubmitBody
import com.ixrenix.apaas.engine.approval.constructEditedFlowSubmitBody
import com.ixrenix.apaas.engine.approval.constructNewDeleteSubmitBody
import com.ixrenix.apaas.engine.approval.constructNewFlowFromDraftSubmitBody
import com.ixrenix.apaas.engine.approval.constructNewFlowSubmitBody
import com.ixrenix.apaas.engine.approval.constructWithDrawSubmitBody
import com.ixrenix.apaas.engine.approval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.approval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.approval.model.person.PersonDescri
import com.ixrenix.apaas.engine.approval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * Each method delegates to this one ApprovalManager, and no field changes after construction.
 */
class NextApplyStep(private val approvalManager: ApprovalManager) {
    /**
     * 新增流程申请时进行提交
     * */
    fun applyProcess(
        applyProcessInstance: ApplyProcessInstance,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue,
        personDescri: PersonDescri,
        nextStepMemberID: String,
        callback: CompletionCallback<ApplyProcessInstance>,
    ) {
        val taskId = applyProcessInstance.taskId
        val taskName = applyProcessInstance.taskName
        val processInstanceId = applyProcessInstance.processInstanceId
        val bizData = bizValue.bizData
        val businessobjname = uiInfo.mobileUi.businessobjname
        val businessobjpropertyname = uiInfo.mobileUi.businessobjpropertyname
        // The body carries the join-node flag as text, produced by toString on personDescri's
        // value.
        val isJoinNode = personDescri.isJoinNode.toString()
        // The new-flow body combines the task and instance ids from the apply instance with the
        // business-object names from the startup UI and the chosen next-step member.
        val requestBody = constructNewFlowSubmitBody(
            taskId,
            taskName,
            processInstanceId,
            bizData,
            businessobjname,
            businessobjpropertyname,
            isJoinNode,
            nextStepMemberID
        )

        // 提交节点标识
        val submitlogicmodelcode = uiInfo.uiConfig.actions.submitlogicmodelcode
        val submitlogiccode = uiInfo.uiConfig.actions.submitlogiccode
        // File info is null here, so a new submission sends no attachments, unlike the draft and
        // resubmit paths, which pass bizValue.fileInfo.
        approvalManager.applyFlowProcess(submitlogicmodelcode!!, submitlogiccode!!, requestBody, null, object :
            CompletionCallback<ApplyProcessInstance> {
            // The wrapper only forwards, so the caller sees exactly what applyFlowProcess reports.
            override fun successHandler(applyProcessInstance: ApplyProcessInstance) {
                callback.successHandler(applyProcessInstance)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }

    /**
     * 从草稿列表点击进行提交时
     * */
    fun applyProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        personDescri: PersonDescri,
        nextStepMemberID: String,
        callback: CompletionCallback<ApplyProcessInstance>,
    ) {
        // In the draft path the ids come from ProcessDetail instead of an ApplyProcessInstance,
        // and the business-object names come from taskUiConfig.mobileui instead of the startup UI.
        val taskId = processDetail.taskId
        val taskName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData
        val businessobjname = processDetail.taskUiConfig.mobileui.businessobjname
        val businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname
        val isJoinNode = personDescri.isJoinNode.toString()
        val requestBody = constructNewFlowFromDraftSubmitBody(
            taskId,
            taskName,
            processInstanceId,
            bizData,
            businessobjname,
            businessobjpropertyname,
            isJoinNode,
            nextStepMemberID
        )
        // 提交节点标识
        val submitlogicmodelcode = processDetail.taskUiConfig.actions.submitlogicmodelcode
        val submitlogiccode = processDetail.taskUiConfig.actions.submitlogiccode
        // This call passes bizValue.fileInfo so that attachments held with the draft go out with
        // the submission.
        approvalManager.applyFlowProcess(
            submitlogicmodelcode!!,
            submitlogiccode!!,
            requestBody,
            bizValue.fileInfo,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(applyProcessInstance: ApplyProcessInstance) {
                    callback.successHandler(applyProcessInstance)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
    }

    /**
     * 重走流程，从审批详情点击进行提交
     * */
    fun applyProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        personDescri: PersonDescri?,
        nextStepMemberID: String?,
        approvalOpinion: ApprovalOpinion,
        rollbackNodeKey: String?,
        callback: CompletionCallback<ApplyProcessInstance>,
    ) {
        val taskId = processDetail.taskId
        val taskName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        // This node flag comes from processDetail itself and is separate from the isJoinNode read
        // from personDescri below. The body receives both values.
        val isNodeAutoAttached = processDetail.isJoinNode.toString()
        val bizData = bizValue.bizData
        // A null rollback key becomes an empty string, so the body always gets a string for this
        // field.
        val rollbackTaskMethod: String = rollbackNodeKey ?: ""
        val choiceId: Int = approvalOpinion.choiceId
        val choiceName: String = approvalOpinion.choiceName
        val comments: String = approvalOpinion.comments
        val businessobjname: String = processDetail.taskUiConfig.mobileui.businessobjname
        val businessobjpropertyname: String =
            processDetail.taskUiConfig.mobileui.businessobjpropertyname
        // A null personDescri, or a null flag on it, yields "false". For example, resubmitting
        // without choosing a next-step person sends "false".
        val isJoinNode: String = personDescri?.isJoinNode?.toString() ?: "false"

        // Unlike the two submit paths above, this body also carries the approval opinion (choice
        // id, choice name and comments) and the rollback key. A null nextStepMemberID is sent as
        // "".
        val requestBody = constructEditedFlowSubmitBody(
            taskId,
            taskName,
            processInstanceId,
            isNodeAutoAttached,
            bizData,
            rollbackTaskMethod,
            choiceId,
            choiceName,
            comments,
            businessobjname,
            businessobjpropertyname,
            isJoinNode,
            nextStepMemberID ?: ""
        )
        // 提交节点标识
        val submitlogicmodelcode = processDetail.taskUiConfig.actions.submitlogicmodelcode
        val submitlogiccode = processDetail.taskUiConfig.actions.submitlogiccode
        // This call uses the same submit codes as the draft path, and attachments are included.
        approvalManager.applyFlowProcess(
            submitlogicmodelcode!!, submitlogiccode!!, requestBody,
            bizValue.fileInfo,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(applyProcessInstance: ApplyProcessInstance) {
                    callback.successHandler(applyProcessInstance)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    /**
     * 发起人撤销流程申请
     * */
    fun applyWithDrawProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        comments: String,
        callback: CompletionCallback<ApplyProcessInstance>,
    ) {
        val taskId = processDetail.taskId
        val taskName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData
        val businessobjname = processDetail.taskUiConfig.mobileui.businessobjname
        val businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname

        // A withdrawal body carries the initiator's comments but no next-step member or join flag.
        val requestBody = constructWithDrawSubmitBody(
            taskId,
            taskName,
            processInstanceId,
            bizData,
            comments,
            businessobjname,
            businessobjpropertyname
        )
        // Withdrawal uses its own pair of action codes instead of the submit codes, and the !!
        // below throws if the task configuration lacks either one.
        val withdrawmodelcode: String? = processDetail.taskUiConfig.actions.withdrawmodelcode
        val withdrawlogiccode: String? = processDetail.taskUiConfig.actions.withdrawlogiccode
        // No attachments are sent when withdrawing.
        approvalManager.applyFlowProcess(
            withdrawmodelcode!!,
            withdrawlogiccode!!,
            requestBody,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(applyProcessInstance: ApplyProcessInstance) {
                    callback.successHandler(applyProcessInstance)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
    }

    /**
     * 发起人作废流程申请
     * */
    fun applyAbandonProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        comments: String,
        callback: CompletionCallback<ApplyProcessInstance>,
    ) {
        val taskId = processDetail.taskId
        val taskName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData
        val businessobjname = processDetail.taskUiConfig.mobileui.businessobjname
        val businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname

        // An abandon body has the same fields as a withdrawal body. Only the builder function and
        // the action codes below differ.
        val requestBody = constructAbandonSubmitBody(
            taskId,
            taskName,
            processInstanceId,
            bizData,
            comments,
            businessobjname,
            businessobjpropertyname
        )
        // As with withdrawal, a missing abandon code makes !! throw before any request is made.
        val abandonmodelcode: String? = processDetail.taskUiConfig.actions.abandonmodelcode
        val abandonlogiccode: String? = processDetail.taskUiConfig.actions.abandonlogiccode
        approvalManager.applyFlowProcess(
            abandonmodelcode!!,
            abandonlogiccode!!,
            requestBody,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(applyProcessInstance: ApplyProcessInstance) {
                    callback.successHandler(applyProcessInstance)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
    }

    /**
     * 新删除草稿
     * */
    fun applyNewDeleteProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        callback: CompletionCallback<ApplyProcessInstance>,
    ) {
        val taskId = processDetail.taskId
        val taskName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizData = bizValue.bizData
        val businessobjname = processDetail.taskUiConfig.mobileui.businessobjname
        val businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname

        // A delete body has no comments, opinion or next-step data, only the task, instance and
        // business-object identifiers.
        val requestBody = constructNewDeleteSubmitBody(
            taskId,
            taskName,
            processInstanceId,
            bizData,
            businessobjname,
            businessobjpropertyname
        )
        // The delete codes are read from the task configuration, so this path needs a loaded
        // ProcessDetail. applyOldDeleteProcess needs only an instance id.
        val deletemodelcode: String? = processDetail.taskUiConfig.actions.deletemodelcode
        val deletelogiccode: String? = processDetail.taskUiConfig.actions.deletelogiccode

        // Deletion sends no attachments, and its result comes back as an ApplyProcessInstance like
        // the other actions.
        approvalManager.applyFlowProcess(
            deletemodelcode!!,
            deletelogiccode!!,
            requestBody,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(applyProcessInstance: ApplyProcessInstance) {
                    callback.successHandler(applyProcessInstance)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
    }

    /**
     * 旧的删除草稿
     * */
    fun applyOldDeleteProcess(
        instanceId: String,
        callback: CompletionCallback<Boolean>
    ) {
        // No request body is built and no action codes are read. The caller's Boolean callback is
        // handed straight to deleteDraft without a wrapper.
        approvalManager.deleteDraft(instanceId, callback)
    }
}
