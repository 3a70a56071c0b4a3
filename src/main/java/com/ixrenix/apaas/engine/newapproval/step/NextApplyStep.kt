package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.newapproval.constructAbandonSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructAddPersonSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructCommentSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructEditedFlowSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructNewDeleteSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructNewFlowSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructWithDrawSubmitBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.Choice
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * Every submit method builds a form body, picks a logic model code and a logic code, and calls
 * applyFlowProcess. Results are passed to the caller's callback unchanged.
 */
class NextApplyStep(private val approvalManager: ApprovalManager) {

    /**
     * 提交申请流程
     */
    fun applyProcess(
        applyProcessInstance: ApplyProcessInstance,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue,
        personDescri: PersonDescri,
        nextStepMemberID: String,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Booleans are sent as the strings "true"/"false", and a null turnType is sent as an empty
        // string.
        val formBody = constructNewFlowSubmitBody(
            taskID = applyProcessInstance.taskId,
            taskName = applyProcessInstance.taskName,
            instanceID = applyProcessInstance.processInstanceId,
            bizData = bizValue.bizData,
            nodekey = personDescri.nodeKey,
            businessObjName = uiInfo.mobileUi.businessobjname,
            businessObjPropertyName = uiInfo.mobileUi.businessobjpropertyname,
            isJoinNode = personDescri.isJoinNode.toString(),
            nextStepMemberID = nextStepMemberID,
            turnType = personDescri.turnType ?: "",
            autoNodes = personDescri.autoNodes
        )

        val submitlogicmodelcode: String? = uiInfo.uiConfig.actions.submitlogicmodelcode
        val submitlogiccode: String? = uiInfo.uiConfig.actions.submitlogiccode

        // Both codes must be configured in uiInfo.uiConfig.actions. If either is null, !! throws
        // NullPointerException here, before any request is made, and the callback is never
        // invoked.
        approvalManager.applyFlowProcess(
            submitlogicmodelcode!!,
            submitlogiccode!!,
            formBody,
            bizValue.fileInfo,
            object : CompletionCallback<ApplyProcessInstance> {
                // The wrapper only relays the result, so success and failure reach the caller
                // exactly as ApprovalManager reports them.
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(exception: Exception) {
                    callback.failHandler(exception)
                }
            }
        )
    }


    /**
     * 审批流程新建申请
     */
    fun applyProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        personDescri: PersonDescri,
        nextStepMemberID: String,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Same flow as the NewUiInfo overload, but the UI names and submit codes come from
        // processDetail.taskUiConfig.
        val logicModelCode: String?
        val logicCode: String?
        val formBody = constructNewFlowSubmitBody(
            taskID = processDetail.taskId,
            taskName = processDetail.taskName,
            instanceID = processDetail.processInstanceId,
            bizData = bizValue.bizData,
            nodekey = personDescri.nodeKey,
            businessObjName = processDetail.taskUiConfig.mobileui.businessobjname,
            businessObjPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname,
            isJoinNode = personDescri.isJoinNode.toString(),
            nextStepMemberID = nextStepMemberID,
            turnType = personDescri.turnType ?: "",
            autoNodes = personDescri.autoNodes
        )

        logicModelCode = processDetail.taskUiConfig.actions.submitlogicmodelcode
        logicCode = processDetail.taskUiConfig.actions.submitlogiccode
        // A null submit code throws here, before the request, instead of reaching failHandler.
        approvalManager.applyFlowProcess(
            logicModelCode!!,
            logicCode!!,
            formBody,
            bizValue.fileInfo,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(exception: Exception) {
                    callback.failHandler(exception)
                }
            }
        )
    }

    /**
     * 审批流程申请
     */
    fun applyProcess(
        choice: Choice,
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        personDescri: PersonDescri?,
        nextStepMemberID: String?,
        approvalOpinion: ApprovalOpinion,
        rollbackNodeKey: String?,
        turnType: String?,
        notifyUsers: String?,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        // A null rollbackNodeKey sends an empty nodeKey. With no personDescri,
        // nodeDefineIsJoinNode is "false" and autoNodes is empty. isJoinNode always comes from
        // processDetail, not from personDescri.
        val logicModelCode: String?
        val logicCode: String?
        val formBody = constructEditedFlowSubmitBody(
            taskID = processDetail.taskId,
            taskName = processDetail.taskName,
            instanceID = processDetail.processInstanceId,
            currentJoinNode = processDetail.isJoinNode.toString(),
            bizData = bizValue.bizData,
            fallbackNodeKey = rollbackNodeKey ?: "",
            choiceID = approvalOpinion.choiceId,
            choiceName = approvalOpinion.choiceName,
            comments = approvalOpinion.comments,
            businessObjName = processDetail.taskUiConfig.mobileui.businessobjname,
            businessObjPropertyName = processDetail.taskUiConfig.mobileui.businessobjpropertyname,
            isJoinNode = personDescri?.isJoinNode?.toString() ?: "false",
            nextStepMemberID = nextStepMemberID ?: "",
            turnOver = turnType ?: "",
            notifyUsers = notifyUsers ?: "",
            autoNodes = personDescri?.autoNodes ?: ""
        )
        // 选项未配置逻辑时使用默认提交逻辑
        logicModelCode = if (choice.modelCode.isBlank()) {
            processDetail.taskUiConfig.actions.submitlogicmodelcode
        } else {
            choice.modelCode
        }
        // The logic code is checked on its own, independent of the model code. A choice can supply
        // one code while the other falls back to the task's submit action. isBlank also treats
        // whitespace-only codes as unset.
        logicCode = if (choice.logicCode.isBlank()) {
            processDetail.taskUiConfig.actions.submitlogiccode
        } else {
            choice.logicCode
        }

        // Fallback only covers blank choice codes. If the task's submit action is also null, !!
        // throws before sending.
        approvalManager.applyFlowProcess(
            logicModelCode!!,
            logicCode!!,
            formBody,
            bizValue.fileInfo,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(exception: Exception) {
                    callback.failHandler(exception)
                }
            }
        )
    }

    /**
     * 获取已加签列表
     */
    fun getAddedMemberList(
        processDetail: ProcessDetail,
        callback: CompletionCallback<MemberTree>
    ) {
        // linkedMapOf keeps the keys in insertion order.
        val params: MutableMap<String, Any?> = linkedMapOf()
        params["af_keyword"] = processDetail.processDefineKey
        params["af_processdefinename"] = processDetail.processDefineName
        params["af_taskname"] = processDetail.taskName
        approvalManager.getAddedMemberList(
            params, callback
        )
    }

    /**
     * 加签
     */
    fun applyWithCommAdded(
        choice: Choice,
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        callback: CompletionCallback<ApplyProcessInstance>,
        nextStepMemberID: String
    ) {
        val formBody = constructAddPersonSubmitBody(
            taskId = processDetail.taskId,
            taskName = processDetail.taskName,
            processInstanceId = processDetail.processInstanceId,
            bizData = bizValue.bizData,
            businessobjname = processDetail.taskUiConfig.mobileui.businessobjname,
            businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname,
            nextStepMemberID = nextStepMemberID
        )

        // Unlike the choice overload of applyProcess, no fallback is applied here: the choice's
        // codes are used even when blank.
        val logicModelCode: String? = choice.modelCode
        val logicCode: String? = choice.logicCode
        // File info is passed as null, so only bizValue.bizData is submitted, not
        // bizValue.fileInfo.
        approvalManager.applyFlowProcess(
            logicModelCode!!,
            logicCode!!,
            formBody,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(exception: Exception) {
                    callback.failHandler(exception)
                }
            }
        )
    }

    /**
     * 流程沟通
     */
    fun applyWithCommunicate(
        choice: Choice,
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        comments: String,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val formBody = constructCommentSubmitBody(
            taskId = processDetail.taskId,
            taskName = processDetail.taskName,
            processInstanceId = processDetail.processInstanceId,
            bizData = bizValue.bizData,
            comments = comments,
            businessobjname = processDetail.taskUiConfig.mobileui.businessobjname,
            businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname,
        )

        // The choice's codes are used as-is, with no task-level default.
        val logicModelCode: String? = choice.modelCode
        val logicCode: String? = choice.logicCode
        // As with adding members, no file info is sent with a communication.
        approvalManager.applyFlowProcess(
            logicModelCode!!,
            logicCode!!,
            formBody,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(exception: Exception) {
                    callback.failHandler(exception)
                }
            }
        )
    }

    /**
     * 流程撤回申请
     */
    fun applyWithDrawProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        comments: String,
        choice: Choice?,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val formBody = constructWithDrawSubmitBody(
            taskId = processDetail.taskId,
            taskName = processDetail.taskName,
            processInstanceId = processDetail.processInstanceId,
            bizData = bizValue.bizData,
            comments = comments,
            businessobjname = processDetail.taskUiConfig.mobileui.businessobjname,
            businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname,
        )

        // The task's withdraw action is used only when choice is null. A non-null choice with
        // blank codes is still used as-is.
        val logicModelCode: String? =
            if (choice != null) choice.modelCode else processDetail.taskUiConfig.actions.withdrawmodelcode
        val logicCode: String? =
            if (choice != null) choice.logicCode else processDetail.taskUiConfig.actions.withdrawlogiccode
        approvalManager.applyFlowProcess(
            logicModelCode!!,
            logicCode!!,
            formBody,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(exception: Exception) {
                    callback.failHandler(exception)
                }
            }
        )
    }

    /**
     * 流程放弃流程
     */
    fun applyAbandonProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        comments: String,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val formBody = constructAbandonSubmitBody(
            taskId = processDetail.taskId,
            taskName = processDetail.taskName,
            processInstanceId = processDetail.processInstanceId,
            bizData = bizValue.bizData,
            comments = comments,
            businessobjname = processDetail.taskUiConfig.mobileui.businessobjname,
            businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname,
        )

        // Abandon always uses the task's abandon action codes. If either is null, !! throws before
        // the request.
        val abandonlogicmodelcode: String? = processDetail.taskUiConfig.actions.abandonmodelcode
        val abandonlogiccode: String? = processDetail.taskUiConfig.actions.abandonlogiccode
        approvalManager.applyFlowProcess(
            abandonlogicmodelcode!!,
            abandonlogiccode!!,
            formBody,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(exception: Exception) {
                    callback.failHandler(exception)
                }
            }
        )
    }

    /**
     * 流程删除申请
     */
    fun applyNewDeleteProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        val formBody = constructNewDeleteSubmitBody(
            taskId = processDetail.taskId,
            taskName = processDetail.taskName,
            processInstanceId = processDetail.processInstanceId,
            bizData = bizValue.bizData,
            businessobjname = processDetail.taskUiConfig.mobileui.businessobjname,
            businessobjpropertyname = processDetail.taskUiConfig.mobileui.businessobjpropertyname,
        )

        // Delete always uses the task's delete action codes. If either is null, !! throws before
        // the request.
        val deletemodelcode: String? = processDetail.taskUiConfig.actions.deletemodelcode
        val deletelogiccode: String? = processDetail.taskUiConfig.actions.deletelogiccode
        approvalManager.applyFlowProcess(
            deletemodelcode!!,
            deletelogiccode!!,
            formBody,
            null,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.successHandler(result)
                }

                override fun failHandler(exception: Exception) {
                    callback.failHandler(exception)
                }
            }
        )
    }

    /**
     * 草稿箱删除申请
     */
    fun applyOldDeleteProcess(instanceId: String, callback: CompletionCallback<Boolean>) {
        // Drafts are deleted by instance id alone; no form body or logic codes are sent.
        approvalManager.deleteDraft(instanceId, callback)
    }

}
