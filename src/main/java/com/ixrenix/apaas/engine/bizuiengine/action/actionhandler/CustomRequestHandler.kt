package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.CustomRequestBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BizModelActor
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.form.handler.RequestResultTipHandler
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.safeToInt
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

internal class CustomRequestHandler : ActionHandler() {
    
    companion object {
        /**
         * Key under which every request outcome, success or failure, is posted to
         * GlobalObservable.
         */
        val observerKey: String = "CustomRequestHandler"
    }

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        val actionBean: CustomRequestBean = actionBean as CustomRequestBean

        val inputParams = getInputParams(formPage, eventContext, actionBean)
        // Needs the already fetched parameters, so the getters must be read before this check.
        val canRequest = canRequest(formPage, eventContext, actionBean, inputParams)

        // The request is recorded even when it is skipped, and the null response below closes it,
        // so the span always holds both halves.
        recordRequest(formPage, actionBean, inputParams)

        if(!canRequest){
            recordResponse(formPage, null, null)
            // A skipped request still counts as YES, so later actions run without waiting.
            return ActionResult(ActionResult.Type.YES)
        }

        val actionResult = AsyncActionResult()

        // 是否打开请求进度
        var isOpenProgress = if (actionBean.isShowHint.isEmpty()) true else actionBean.isShowHint == "1"
        if(isOpenProgress){
            val hint = if(actionBean.processHint.isNotEmpty()){
                actionBean.processHint
            }else {
                "加载中，请稍候"
            }

            ProgressDialog.Continue.open(activity, hint)
        }

        BizModelActor(
            formPage.taskRequest,
            formPage.formID,
            spanProbe?.nextSpan()
        ).execBizGetRequest2(inputParams, actionBean.method, actionBean.url, object : CompletionCallback<Map<String, Any>> {
            override fun successHandler(output: Map<String, Any>) {
                recordResponse(formPage, output, null)

                if(isOpenProgress){
                    try {
                        // On success the dialog closes after a 500 delay, while the failure path
                        // closes it at once.
                        ProgressDialog.Continue.close(500)
                    }catch (e: OutOfMemoryError){
                        e.printStackTrace()
                    }
                }

                // Output is written to the VMs before observers and the action result are
                // notified, so listeners already see the new values.
                setOutputData(formPage, eventContext, actionBean, output)

                GlobalObservable.postUpdate(observerKey, mutableMapOf(
                    "trace" to formPage.pageProbeManager.groupInfo?.toMap(true)?.toMutableMap()?.apply {
                        putAll(mutableMapOf("traceid" to (spanProbe?.traceId?:""), "spanid" to (spanProbe?.spanId?:"")))
                    },
                    "params" to arrayOf(actionBean, true, output)
                ))
                RequestResultTipHandler.showTip(activity, output)
                actionResult.nofityResult(true)
            }

            override fun failHandler(e: Exception) {
                recordResponse(formPage, null, e)

                if(isOpenProgress){
                    try {
                        ProgressDialog.Continue.close()
                    }catch (e: OutOfMemoryError){
                        e.printStackTrace()
                    }
                }
                GlobalObservable.postUpdate(observerKey, mutableMapOf(
                    "trace" to formPage.pageProbeManager.groupInfo?.toMap(true)?.toMutableMap()?.apply {
                        putAll(mutableMapOf("traceid" to (spanProbe?.traceId?:""), "spanid" to (spanProbe?.spanId?:"")))
                    },
                    "params" to arrayOf(actionBean, false, mapOf())
                ))
                showFailHint(activity, formPage, actionBean,  e)
                actionResult.nofityResult(false)
            }
        })

        // Returned before the callback fires; the outcome arrives later through nofityResult.
        return actionResult
    }

    private fun getInputParams(formPage: FormPage2, eventContext: EventContext, actionBean: CustomRequestBean): FetchedValue{
        val inputParam = FetchedValue()
        formPage.dataVMSet.readVM { vmList ->
            // 按照 getter 配置从vm读取值
            val getterValue = ValueFetcher.fetchGettersValue(formPage.uiFlyCodePage, vmList, actionBean.getter.map { GetterMixture(eventContext, it) })

            inputParam.appendFetchedValue(getterValue)

            // 列表分页配置需通过getter上传给服务
            if(actionBean.pageSize.isNotEmpty() && actionBean.pageSize.safeToInt() > 0){
                // With pageSize "10" and a paging VM index of 3, this uploads index 3 and pageSize
                // 10. With no paging VM or a non-numeric index, the index is 0.
                val pageSizeInt = actionBean.pageSize.toIntOrNull() ?: 20
                val pagingMap = vmList.firstMemoryVM(PagingModel.name)?.fetchValue() as? Map<*, *>
                val pagingIndex = pagingMap?.get(PagingModel.Key_index)
                val curPageIndex = pagingIndex?.toString()?.toIntOrNull() ?: 0
                val pagingModel = PagingModel(index = curPageIndex, pageSize = pageSizeInt).toHashMap()
                inputParam.appendBizData(
                    mapOf(PagingModel.name to pagingModel)
                )
            }
        }
        return inputParam
    }

    /**
     * pre-request 条件检查
     */
    private fun canRequest(formPage: FormPage2, eventContext: EventContext, actionBean: CustomRequestBean, inputParam: FetchedValue): Boolean {
        if(actionBean.setter.size == 0) { return true }

        // Only the first setter decides whether the request may run.
        val setterBean = actionBean.setter.first()
        var canRequest = true
        val complexVMs = formPage.dataVMSet.readVM { allVMs->
            allVMs.mapNotNull { it as? ComplexValueProtocol }
        } as? List<ComplexValueProtocol>
        if (complexVMs != null) {
            for (vm in complexVMs) {
                if (vm.isResponsible(ctrlCode = setterBean.ctrlCode, context = eventContext)) {
                    // When several VMs are responsible, the last one checked decides.
                    canRequest = vm.shouldRequestOption(SetterMixture(eventContext, setterBean), inputParam.bizData)
                }
            }
        }
        return canRequest
    }

    private fun setOutputData(formPage: FormPage2, eventContext: EventContext, actionBean: CustomRequestBean, data: Map<String, Any>) {
        // With no setters, the whole response is handed to updateRawValue.
        if(actionBean.setter.size == 0){
            formPage.dataVMSet.writeVM { vmList ->
                ValueUpdater.updateRawValue(eventContext, vmList, data)
            }
        }else {
            formPage.dataVMSet.writeVM { vmList ->
                val setterMap = mutableMapOf<String, Any>()

                val setterMixture = actionBean.setter.map { SetterMixture(eventContext, it) }

                for (mixture in setterMixture) {
                    // Every setter receives the full response map under its ctrlName. A repeated
                    // ctrlName keeps a single entry.
                    setterMap[mixture.ctrlName] = data
                }

                ValueUpdater.updateSettersValue(formPage.formID, vmList, setterMixture, setterMap)
            }
        }
    }

    private fun recordRequest(formPage: FormPage2, actionBean: CustomRequestBean, fetchedValue: FetchedValue) {
        try{
            spanProbe?.setAttribute(mapOf(
                "bizdata" to fetchedValue.bizData,
                "fileinfo" to fetchedValue.fileInfo.map { it.toMap() }
            ))
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    private fun recordResponse(formPage: FormPage2, result: Map<String,Any>?, expection: Exception?) {
        try {
            spanProbe?.setAttribute("result", result ?: mapOf())
            if(expection != null) spanProbe?.recordException(expection)
        } catch (_: Exception){}
    }
}
