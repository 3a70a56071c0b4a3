/*
 * Submits a visit light-form step in two stages: a local business-logic request built from the
 * bean's field values runs first, and only when it succeeds is the form record sent to the server,
 * either directly or through the send queue. Ordinary submit and skip submit follow the same path,
 * each with its own logic code and body layout. Both paths share one BizTaskGroup, which cancel()
 * clears. Results reach the caller through a Boolean CompletionCallback, and the server stage
 * reports back from a worker thread.
 */
package com.ixrenix.apaas.android.visitflow

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixrenix.apaas.android.visitflow.bean.VisitLightFormSkipSubmitBean
import com.ixrenix.apaas.android.visitflow.bean.VisitLightFormSubmitBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BizModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.persistence.BizLogic
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.service.sendqueue.SendQueueService
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.GsonUtil

/**
 * groupId is only written onto the tracing spans, as an empty string when null.
 */
class VisitLightFormRequestHelper(private val groupId: String?) {
    /**
     * Holds the local logic requests and the direct ordinary server submit, so cancel() stops
     * whichever of those is still in flight.
     */
    private val bizRequest = BizTaskGroup()

    fun cancel() {
        bizRequest.cancelAll()
    }

    fun submitVisitFlow(
            vws: VisitWorkStepModel,
            bean: VisitLightFormSubmitBean,
            isQueue: Boolean,
            queueLabel: String,
            completionCallback: CompletionCallback<Boolean>
    ) {
        // Public entry for a normal submit. The callback gets true only after both the local and
        // the server stage finish without error.
        localVisitFlowSubmit(vws, bean, isQueue, queueLabel, completionCallback)
    }

    fun skipSubmit(
            vws: VisitWorkStepModel,
            bean: VisitLightFormSkipSubmitBean,
            isQueue: Boolean,
            queueLabel: String,
            completionCallback: CompletionCallback<Boolean>
    ) {
        // Public entry for skipping the step. It needs the same inputs as a normal submit, but the
        // bean carries skip-specific fields.
        localSkipSubmit(vws, bean, isQueue, queueLabel, completionCallback)
    }

    private fun localVisitFlowSubmit(
            vws: VisitWorkStepModel,
            bean: VisitLightFormSubmitBean,
            isQueue: Boolean,
            queueLabel: String,
            completionCallback: CompletionCallback<Boolean>
    ) {
        // Maps each named input of the logic model to its own property map. For example, input
        // "order" with properties a and b, where the bean holds only a="x", gives {"order": {"a":
        // "x", "b": ""}}.
        val logicParams = mutableMapOf<String, Any>()
        // If no model is found for the logic code, logicParams stays empty and the request still
        // goes out with only the step parameters.
        val bizLogic = BizLogic.getBizLogicModelByLogicCode(visitFlowLogicCode)
        bizLogic?.also {
            it.input.forEach { inputModel ->
                val propertyMap = mutableMapOf<String, String>()
                // Inputs without a name are skipped. The map is stored before it is filled, and
                // because it is the same object, the values added afterwards appear in
                // logicParams.
                inputModel.name?.also { name ->
                    logicParams[name] = propertyMap
                    inputModel.properties.forEach { propertyModel ->
                        propertyModel.name?.also { pName ->
                            val propertyValue = bean.propertyValueMap[pName] as String? ?: ""
                            propertyMap[pName] = propertyValue
                        }
                    }
                }
            }
        }

        // Merges the form-derived logic parameters with the parameters taken from the work-step
        // model, in that order.
        val bizData = FetchedValue().apply {
            appendBizData(logicParams)
            appendBizData(StepSubmitParam.paramFrom(vws))
        }
        val method = RequestMethod("2")
        // makeSpan may return null, so every later span call is null-safe and tracing never blocks
        // the submit.
        val span = FlyEye.makeSpan("localVisitFlowSubmit")?.apply {
            setAttribute("groupid", groupId ?: "")
        }
        BizModelActor(
            bizRequest,
            "轻表单",
            span?.nextSpan()
        ).execBizRequest2(visitFlowLogicCode, 
            bizData, 
            method, 
            object: CompletionCallback<Map<String, Any>> {
                override fun successHandler(data: Map<String, Any>) {
                    // The server stage starts only after the local logic succeeds. It runs on a
                    // background thread, so the span ends without covering the upload.
                    serverVisitFlowSubmit(vws, bean, isQueue, queueLabel, completionCallback)
                    span?.end()
                }

                override fun failHandler(e: Exception) {
                    // A local failure is reported as false through successHandler, not through
                    // failHandler, and the server stage never runs.
                    completionCallback.successHandler(false)
                    span?.run {
                        recordException(e)?.setErrorStatus()?.end()
                    }
                }
            }
        )
    }

    private fun serverVisitFlowSubmit(
            vws: VisitWorkStepModel,
            bean: VisitLightFormSubmitBean,
            isQueue: Boolean,
            queueLabel: String,
            completionCallback: CompletionCallback<Boolean>
    ) {
        // Nests the record fields under one top-level key. The server stage reads the bean's fixed
        // fields instead of propertyValueMap.
        val body = JsonObject()
        body.add("kx_visit_litheformcollect", JsonObject().apply {
            addProperty("collectionid", bean.collectionid)
            addProperty("submitter", bean.submitter)
            addProperty("submittername", bean.submittername)
            addProperty("customerid", bean.customerid)
            addProperty("submittertime", bean.submittertime)
            addProperty("customertype", bean.customertype)
            addProperty("customerstatusid", bean.customerstatusid)
            addProperty("workrecordid", bean.workrecordid)
            addProperty("visitactualid", bean.visitactualid)
            addProperty("actualvisitid", bean.actualvisitid)
        })

        val paramMap = StepSubmitParam.paramFrom(vws)
        // Takes the visit-work parameters entry from the step params, turns it into a JSON string,
        // and parses that back into a tree so it can be added to the body.
        val visitworkparams = paramMap
                .filter { it.key == VisitWorkConst.visitWorkParams  }
                .run {
                    values.first() as? Map<*, *>
                }
                ?.run {
                    GsonUtil.toJsonString(this)
                } ?: ""
        body.add("__visitworkparams", JsonParser.parseString(visitworkparams))
        // Falls back to an empty model code when the logic model is not found.
        val modelCode = BizLogic.getBizLogicModelByLogicCode(visitFlowLogicCode)?.modelCode ?: ""

        // 同步到数据云端
        Dispatcher.thread {
            // Errors from both send paths are caught here and reported to the callback as false,
            // on the worker thread.
            try{
                if (isQueue) {
                    // The queue path needs a plain Map, so the JSON body is converted through
                    // Gson. No attachments are sent (emptyList).
                    val requestParam = Gson().fromJson(body, Map::class.java) as Map<String, *>
                    SendQueueService.addTask(queueLabel, modelCode, visitFlowLogicCode, requestParam, emptyList())
                } else {
                    // A blocking direct call. The parsed result is thrown away, so the call
                    // matters only for whether it throws.
                    DyBizAPIRequest.dyBizOperation(bizRequest, modelCode, visitFlowLogicCode, body).dataAsJson()
                }
                completionCallback.successHandler(true)
            } catch (e: Exception) {
                completionCallback.successHandler(false)
            }
        }
    }

    /**
     * Mirrors localVisitFlowSubmit with the skip logic code. The difference is that a local
     * failure goes to failHandler with the exception instead of reporting false.
     */
    private fun localSkipSubmit(
            vws: VisitWorkStepModel,
            bean: VisitLightFormSkipSubmitBean,
            isQueue: Boolean,
            queueLabel: String,
            completionCallback: CompletionCallback<Boolean>
    ) {
        val logicParams = mutableMapOf<String, Any>()
        val bizLogic = BizLogic.getBizLogicModelByLogicCode(skipLogicCode)
        bizLogic?.also {
            it.input.forEach { inputModel ->
                val propertyMap = mutableMapOf<String, String>()
                inputModel.name?.also { name ->
                    logicParams[name] = propertyMap
                    inputModel.properties.forEach { propertyModel ->
                        propertyModel.name?.also { pName ->
                            val propertyValue = bean.propertyValueMap[pName] as String? ?: ""
                            propertyMap[pName] = propertyValue
                        }
                    }
                }
            }
        }

        val bizData = FetchedValue().apply {
            appendBizData(logicParams)
            appendBizData(StepSubmitParam.paramFrom(vws))
        }
        val method = RequestMethod("2")
        val span = FlyEye.makeSpan("localSkipSubmit")?.apply {
            setAttribute("groupid", groupId ?: "")
        }
        BizModelActor(
            bizRequest,
            "轻表单",
            span?.nextSpan()
        ).execBizRequest2(skipLogicCode,
            bizData,
            method,
            object: CompletionCallback<Map<String, Any>> {
                // The skip record is sent only after the local skip logic succeeds. The span ends
                // once the background send has been dispatched.
                override fun successHandler(data: Map<String, Any>) {
                    serverSkipSubmit(vws, bean, isQueue, queueLabel, completionCallback)
                    span?.end()
                }

                override fun failHandler(e: Exception) {
                    // The caller receives the original exception, and the span records it as an
                    // error.
                    completionCallback.failHandler(e)
                    span?.run {
                        recordException(e)?.setErrorStatus()?.end()
                    }
                }
            }
        )
    }

    /**
     * Builds the skip body under kx_parameters. It adds the skip reason and the sale area and
     * organization, and has no collection id.
     */
    private fun serverSkipSubmit(
            vws: VisitWorkStepModel,
            bean: VisitLightFormSkipSubmitBean,
            isQueue: Boolean,
            queueLabel: String,
            completionCallback: CompletionCallback<Boolean>
    ) {
        val body = JsonObject()
        body.add("kx_parameters", JsonObject().apply {
            addProperty("submitter", bean.submitter)
            addProperty("submittername", bean.submittername)
            addProperty("customerid", bean.customerid)
            addProperty("submittertime", bean.submittertime)
            addProperty("customertype", bean.customertype)
            addProperty("customerstatusid", bean.customerstatusid)
            addProperty("workrecordid", bean.workrecordid)
            addProperty("visitactualid", bean.visitactualid)
            addProperty("actualvisitid", bean.actualvisitid)
            addProperty("skipreason", bean.skipreason)
            addProperty("saleareaid", bean.saleareaid)
            addProperty("saleorgid", bean.saleorgid)
        })

        val paramMap = StepSubmitParam.paramFrom(vws)
        val visitworkparams = paramMap
                .filter { it.key == VisitWorkConst.visitWorkParams  }
                .run {
                    values.first() as? Map<*, *>
                }
                ?.run {
                    GsonUtil.toJsonString(this)
                } ?: ""
        // The same visit-work parameters extraction as in the ordinary submit, added under the
        // same key.
        body.add("__visitworkparams", JsonParser.parseString(visitworkparams))

        val modelCode = BizLogic.getBizLogicModelByLogicCode(skipLogicCode)?.modelCode ?: ""
        // 同步到数据云端
        Dispatcher.thread {
            try{
                // The queue path stores the body as a Map task under the caller's queue label,
                // with no attachments.
                if (isQueue) {
                    val requestParam = Gson().fromJson(body, Map::class.java) as Map<String, *>
                    SendQueueService.addTask(queueLabel, modelCode, skipLogicCode, requestParam, emptyList())
                } else {
                    DyBizAPIRequest.dyBizOperation(BizTaskGroup(), modelCode, skipLogicCode, body).dataAsJson()
                }
                // Success here means the task was queued or the direct call returned without
                // throwing.
                completionCallback.successHandler(true)
            } catch (e: Exception) {
                // Unlike the ordinary submit, a failure is passed on as the exception instead of
                // as false.
                completionCallback.failHandler(e)
            }
        }
    }

    /**
     * Logic codes that select the business-logic models. Each one is used both for the local
     * request and for the model-code lookup.
     */
    companion object {
        private const val visitFlowLogicCode = "1372447550048702563"
        private const val skipLogicCode = "1103924630269333588"
    }

}
