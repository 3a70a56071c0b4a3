package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.newapproval.constructFlowApplyBody
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * Keeps the last applied instance and bizValue. applyDraftProcess reads the instance to choose
 * between a first apply and a temp save.
 */
class NewApplyStep(private val approvalManager: ApprovalManager) {
    var bizValue: FetchedValue? = null
        get() = _bizValue

    var applyProcess:ApplyProcessInstance? = null
        get() = _applyProcess

    private var _applyProcess : ApplyProcessInstance? = null

    private var _bizValue:FetchedValue? = null

    fun applyFlowProcess(
        instanceName: String,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        var instanceName: String = instanceName
        val defineName = uiInfo.defineName
        // An empty instance name falls back to the flow's define name.
        if (instanceName.length <= 0) {
            instanceName = defineName
        }
        val definekey = uiInfo.definekey
        val businessobjname = uiInfo.mobileUi.businessobjname
        val businessobjpropertyname = uiInfo.mobileUi.businessobjpropertyname


        //生成请求体
        val bodyContent = constructFlowApplyBody(
            processDefineKey = definekey, processInstanceName = instanceName,
            businessObjName = businessobjname,
            businessObjPropertyName = businessobjpropertyname,
            businessModel = bizValue.bizData
        )

        // Each fetched file entry becomes an UploadFileInfo, so attachments are sent together with
        // the body.
        val fileList = mutableListOf<UploadFileInfo>()
        for (i in bizValue.fileInfo) {
            fileList.add(UploadFileInfo(i.toMap()))
        }

        val actions = uiInfo.uiConfig.actions
        val logiccode = actions.applylogiccode
        val modelcode = actions.applylogicmodelcode
        // The apply codes are force-unwrapped, so a missing code throws NullPointerException
        // before any request is made.
        approvalManager.applyFlowProcess(
            bizModelCode = modelcode!!,
            applyLogicCode = logiccode!!,
            bodyContent,
            fileList,
            object : CompletionCallback<ApplyProcessInstance>{
                // State changes only on success. A failed apply leaves the previous instance and
                // value in place.
                override fun successHandler(result: ApplyProcessInstance) {
                    this@NewApplyStep._bizValue = bizValue
                    this@NewApplyStep._applyProcess = result
                    callback.successHandler(result)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

    fun applyDraftProcess(
        instanceName: String,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Once an instance exists, later saves go through temp save instead of creating another
        // instance.
        if(this._applyProcess != null){
            this.applyTempSaveFlowProcess(instanceName, uiInfo, bizValue, callback)
        }else{
            this.applyFlowProcess(instanceName, uiInfo, bizValue, callback)
        }
    }

    /**
     * Uses the temp-save codes. The request yields no instance, so _applyProcess is never changed
     * here.
     */
    fun applyTempSaveFlowProcess(
        instanceName: String,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        var instanceName: String = instanceName
        val defineName = uiInfo.defineName
        if (instanceName.length <= 0) {
            instanceName = defineName
        }
        val definekey = uiInfo.definekey
        val businessobjname = uiInfo.mobileUi.businessobjname
        val businessobjpropertyname = uiInfo.mobileUi.businessobjpropertyname


        //生成请求体
        val bodyContent = constructFlowApplyBody(
            processDefineKey = definekey, processInstanceName = instanceName,
            businessObjName = businessobjname,
            businessObjPropertyName = businessobjpropertyname,
            businessModel = bizValue.bizData
        )

        val fileList = mutableListOf<UploadFileInfo>()
        for (i in bizValue.fileInfo) {
            fileList.add(UploadFileInfo(i.toMap()))
        }

        val actions = uiInfo.uiConfig.actions
        val logiccode = actions.tempsavelogiccode
        val modelcode = actions.tempsavemodelcode
        approvalManager.applyFlowProcessWithoutResult(
            modelCode = modelcode!!,
            logicCode = logiccode!!,
            bodyContent,
            fileList,
            object : CompletionCallback<Any>{
                override fun successHandler(result: Any?) {
                    this@NewApplyStep._bizValue = bizValue
                    // Callers get null here, not an instance, so their success handler must accept
                    // null.
                    callback.successHandler(null)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            }
        )
    }

}
