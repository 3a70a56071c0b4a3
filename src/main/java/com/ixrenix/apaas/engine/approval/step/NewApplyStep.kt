/*
 * Submits a new approval application through ApprovalManager and keeps the business value and the
 * resulting process instance once the submission succeeds. applyFlowProcess builds the request
 * body from the UI info and business data, and turns each attached file record into an upload
 * entry. It then sends both, along with the apply logic codes from the UI actions. The public
 * properties read private fields that only the success callback writes. They stay null until a
 * submission succeeds and keep earlier values after a failure.
 */
package com.ixrenix.apaas.engine.approval.step

import com.ixrenix.apaas.engine.approval.constructFlowApplyBody
import com.ixrenix.apaas.engine.approval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.approval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback

class NewApplyStep(
    private val approvalManager: ApprovalManager
) {


    private var _applyProcess: ApplyProcessInstance? = null
    /**
     * Reads return _applyProcess, which is set only by a successful apply.
     */
    var applyProcess: ApplyProcessInstance? = null
        get() = _applyProcess

    private var _bizValue: FetchedValue? = null
    var bizValue: FetchedValue? = null
        get() = _bizValue

    fun applyFlowProcess(
        instanceName: String,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {

        // An empty instanceName falls back to the definition name, so "" gives uiInfo.defineName.
        val processName = if (instanceName.isEmpty()) uiInfo.defineName else instanceName
        val processDefinekey = uiInfo.definekey
        val businessobjname = uiInfo.mobileUi.businessobjname
        val businessobjpropertyname = uiInfo.mobileUi.businessobjpropertyname

        val body = constructFlowApplyBody(
            processDefinekey,
            processName,
            businessobjname,
            businessobjpropertyname,
            bizValue.bizData
        )

        val uploadFileInfo = arrayListOf<UploadFileInfo>()
        bizValue.fileInfo.forEach {
            uploadFileInfo.add(UploadFileInfo(it.toMap()))
        }

        val actions = uiInfo.uiConfig.actions
        val businessLogicCode = actions.applylogiccode
        val processLogicCode = actions.applylogicmodelcode

        // Both logic codes are asserted non-null, so a missing one throws before the request is
        // sent.
        approvalManager.applyFlowProcess(
            processLogicCode!!,
            businessLogicCode!!,
            body,
            uploadFileInfo,
            object : CompletionCallback<ApplyProcessInstance> {

                override fun successHandler(result: ApplyProcessInstance) {
                    // State is stored before the caller is notified, so the callback can already
                    // read bizValue and applyProcess.
                    _bizValue = bizValue
                    _applyProcess = result
                    callback.successHandler(result)
                }

                // Failures are forwarded unchanged and leave the stored state as it was.
                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })


    }
}
