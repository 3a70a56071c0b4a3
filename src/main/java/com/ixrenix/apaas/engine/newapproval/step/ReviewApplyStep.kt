/*
 * Loads the detail of one flow step and submits three review actions on it: saving a draft,
 * hastening and sharing. getFlowStepDetail caches the loaded ProcessDetail and a map copy of it.
 * The three submit methods each take a ProcessDetail explicitly and build a body from its task,
 * its instance and, for draft and hasten, its mobile UI config, plus the business data. Each then
 * picks the matching entry from processDetail.choices to get the model and logic codes for
 * applyFlowProcessWithoutResult. The server's reply is discarded, so callers only learn success or
 * failure.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.google.gson.Gson
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.newapproval.constructHastenSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructNewFlowSubmitBody
import com.ixrenix.apaas.engine.newapproval.constructShareSubmitBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback

class ReviewApplyStep(private val approvalManager: ApprovalManager) {


    /**
     * Written here by a successful getFlowStepDetail call. The submit methods take their own
     * ProcessDetail argument instead of reading this field.
     */
    var processDetail: ProcessDetail? = null

    /**
     * 当前ProcessDetail转换为原始数据。
     */
    var processDetailRaw: Map<String, Any>? = null

    fun getFlowStepDetail(
        instanceId: String,
        taskId: String,
        taskKey: String,
        defineId: String,
        callback: CompletionCallback<ProcessDetail>
    ) {
        approvalManager.getFlowStepDetail(
            instanceId,
            taskId,
            taskKey,
            defineId,
            object : CompletionCallback<ProcessDetail> {
                override fun successHandler(result: ProcessDetail) {
                    processDetail = result
                    // A Gson serialize-then-parse round trip turns the detail into nested maps and
                    // lists. With default Gson settings, numeric fields come back as Double. If
                    // the parsed result is not a Map, the safe cast yields null.
                    processDetailRaw = Gson().fromJson(
                        Gson().toJson(processDetail),
                        Map::class.java
                    ) as? Map<String, Any>
                    // Both cached fields are set before the caller is notified, so the caller's
                    // handler can read them.
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    fun applyTempSaveFlowProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        callback: CompletionCallback<ApplyProcessInstance?>
    ) {
        val currentNodeId = processDetail.taskId
        val currentNodeName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizDataJson =
            bizValue.bizData
        val mobileUI = processDetail.taskUiConfig.mobileui
        val bizDescriptionTempate = mobileUI.businessobjname
        val businessObjectCode = mobileUI.businessobjpropertyname
        // A draft save passes the literal "false" and empty strings for the builder's remaining
        // arguments. Only the task, instance, business data and mobile UI fields vary.
        val submitBody = constructNewFlowSubmitBody(
            currentNodeId,
            currentNodeName,
            processInstanceId,
            bizDataJson,
            "",
            bizDescriptionTempate,
            businessObjectCode,
            "false",
            "",
            "",
            ""
        )
        // Attachments are uploaded with the draft, unlike hasten and share, which send an empty
        // list.
        val fileList = bizValue.fileInfo.map {
            UploadFileInfo(it.toMap())
        }
        val choices = processDetail.choices
        // The DRAFT option is matched by comparing choiceId with the string form of
        // ApprovalOptions.DRAFT.i.
        val choice = choices?.find { choice ->
            choice.choiceId == ApprovalOptions.DRAFT.i.toString()
        }
        val flowCode = choice?.logicCode
        val modelCode = choice?.modelCode
        // If choices is null or has no DRAFT entry, choice is null. The !! then throws
        // NullPointerException synchronously, before any request is made and without calling
        // failHandler.
        approvalManager.applyFlowProcessWithoutResult(
            modelCode!!,
            flowCode!!,
            submitBody,
            fileList,
            object : CompletionCallback<Any?> {
                override fun successHandler(result: Any?) {
                    // A successful save reports null, and the server result is not passed on.
                    callback.successHandler(null)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    fun applyHastenProcess(
        processDetail: ProcessDetail,
        bizValue: FetchedValue,
        callback: CompletionCallback<String>
    ) {
        val currentNodeId = processDetail.taskId
        val currentNodeName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizDataJson = bizValue.bizData
        val mobileUI = processDetail.taskUiConfig.mobileui
        val bizDescriptionTempate = mobileUI.businessobjname
        val businessObjectCode = mobileUI.businessobjpropertyname
        val submitBody = constructHastenSubmitBody(
            currentNodeId,
            currentNodeName,
            processInstanceId,
            bizDataJson,
            bizDescriptionTempate,
            businessObjectCode
        )
        val choices = processDetail.choices
        // Uses the same lookup with the HASTEN option. A missing entry throws at the !! below.
        val choice = choices?.find { choice ->
            choice.choiceId == ApprovalOptions.HASTEN.i.toString()
        }
        val flowCode = choice?.logicCode
        val modelCode = choice?.modelCode
        // Hastening sends no attachments, even when bizValue carries fileInfo.
        val fileList = ArrayList<UploadFileInfo>()
        approvalManager.applyFlowProcessWithoutResult(
            modelCode!!,
            flowCode!!,
            submitBody,
            fileList,
            object : CompletionCallback<Any?> {
                override fun successHandler(result: Any?) {
                    // An empty string signals success, and callers get no server data.
                    callback.successHandler("")
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    fun applyShareProcess(
        processDetail: ProcessDetail,
        userList: String,
        bizValue: FetchedValue,
        callback: CompletionCallback<String>
    ) {
        val currentNodeId = processDetail.taskId
        val currentNodeName = processDetail.taskName
        val processInstanceId = processDetail.processInstanceId
        val bizDataJson = bizValue.bizData
        // Unlike the draft and hasten bodies, this one does not read taskUiConfig, so it carries
        // no business description fields. userList is handed to the builder as a single string.
        val submitBody = constructShareSubmitBody(
            currentNodeId,
            currentNodeName,
            processInstanceId,
            bizDataJson,
            userList
        )
        val choices = processDetail.choices
        // Uses the same lookup with the SHARE option. A missing entry throws at the !! below.
        val choice = choices?.find { choice ->
            choice.choiceId == ApprovalOptions.SHARE.i.toString()
        }
        val flowCode = choice?.logicCode
        val modelCode = choice?.modelCode
        val fileList = ArrayList<UploadFileInfo>()
        approvalManager.applyFlowProcessWithoutResult(
            modelCode!!,
            flowCode!!,
            submitBody,
            fileList,
            object : CompletionCallback<Any?> {
                override fun successHandler(result: Any?) {
                    callback.successHandler("")
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

}
