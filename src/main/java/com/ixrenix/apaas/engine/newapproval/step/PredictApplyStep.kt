/*
 * Asks the approval backend to predict who handles the next step of a flow, from the current
 * process definition, the current task and the form's business data. Each of the four entry points
 * builds a request body with constructFlowSelectBody and sends it through ApprovalManager. On
 * success it records the returned PersonDescri together with the FetchedValue that produced it,
 * then forwards the result. Failures are only forwarded, so the last confirmed pair survives a
 * failed prediction.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.newapproval.constructFlowSelectBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback

class PredictApplyStep(private val approvalManager: ApprovalManager) {

    /**
     * Business data from the most recent successful prediction. It stays paired with
     * confirmedPersonDescri because both are written in the same success handler.
     */
    private var confirmedBizValue: FetchedValue? = null
    var bizValue: FetchedValue?
        get() {
            return confirmedBizValue
        }
        set(value) {
            // 读取时返回的是预测成功回调后确认的业务数据，这里只做缓存
            pendingBizValue = value
        }
    private var pendingBizValue: FetchedValue? = null

    private var confirmedPersonDescri: PersonDescri? = null
    /**
     * Null until a prediction succeeds. It is read-only, so only the success handlers below can
     * change it.
     */
    val personDescri: PersonDescri? get() = confirmedPersonDescri

    fun predictNextStepInfoWithFile(
        applyProcessInstance: ApplyProcessInstance,
        bizValue: FetchedValue,
        callback: CompletionCallback<PersonDescri>
    ) {
        val processDefineId = applyProcessInstance.processDefineId
        // The instance's taskId is sent as the current node id of the request.
        val currentNodeId = applyProcessInstance.taskId
        val predictApplyBody =
            constructFlowSelectBody(processDefineId, currentNodeId, bizValue.bizData)
        // Each attachment's map form is wrapped as an UploadFileInfo and uploaded with the
        // prediction request. An empty fileInfo list sends no files.
        val fileList = bizValue.fileInfo.map {
            UploadFileInfo(it.toMap())
        }
        approvalManager.predictNextStepInfoWithFile(
            predictApplyBody,
            fileList,
            object : CompletionCallback<PersonDescri> {
                override fun successHandler(result: PersonDescri) {
                    // State is written before the caller's handler runs, so code inside the
                    // caller's successHandler already sees the new personDescri and bizValue.
                    confirmedPersonDescri = result
                    confirmedBizValue = bizValue
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
    }

    fun predictNextStepInfo(
        applyProcessInstance: ApplyProcessInstance,
        bizValue: FetchedValue,
        callback: CompletionCallback<PersonDescri>
    ) {
        // Without attachments this variant uses the plain predictNextStepInfo call, and only the
        // body is sent.
        val processDefineId = applyProcessInstance.processDefineId
        val currentNodeId = applyProcessInstance.taskId
        val predictApplyBody =
            constructFlowSelectBody(processDefineId, currentNodeId, bizValue.bizData)
        approvalManager.predictNextStepInfo(predictApplyBody, object : CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                confirmedPersonDescri = result
                confirmedBizValue = bizValue
                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }

    /**
     * Works like the ApplyProcessInstance variant but reads the definition id and task id from a
     * ProcessDetail.
     */
    fun predictNextStepInfo(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        callback: CompletionCallback<PersonDescri>
    ) {
        val processDefineId = processDetail.processDefineId
        val taskId = processDetail.taskId
        val predictApplyBody = constructFlowSelectBody(processDefineId, taskId, bizValue.bizData)
        approvalManager.predictNextStepInfo(predictApplyBody, object : CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                confirmedPersonDescri = result
                confirmedBizValue = bizValue
                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }

    /**
     * Adds the chosen opinion's choiceId and choiceName to the body, so the prediction can take
     * into account which option the approver picked.
     */
    fun predictNextStepInfo(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        approvalOpinion: ApprovalOpinion,
        callback: CompletionCallback<PersonDescri>
    ) {
        val processDefineId = processDetail.processDefineId
        val taskId = processDetail.taskId
        val predictApplyBody = constructFlowSelectBody(
            processDefineId,
            taskId,
            bizValue.bizData,
            approvalOpinion.choiceId,
            approvalOpinion.choiceName
        )
        approvalManager.predictNextStepInfo(predictApplyBody, object : CompletionCallback<PersonDescri> {
            override fun successHandler(result: PersonDescri) {
                confirmedPersonDescri = result
                confirmedBizValue = bizValue
                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }
        })
    }

}
