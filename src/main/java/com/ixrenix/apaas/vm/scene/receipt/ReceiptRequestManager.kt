/*
 * Sends three receipt requests (QR-code collection, scan-code collection and order-status query)
 * and posts each outcome to a LiveData on ReceiptViewModel. Every public method runs the same
 * path: it returns early unless qufuba is "1" and the view model supplies a logic code. It then
 * fills a FetchedValue with filtered input parameters plus a "receipt_param" body, calls
 * BusinessModelActor.execBizRequest2, and maps the callback result into a response object. The two
 * collection calls store receiptId on the view model, and getOrderStatus sends that value, so a
 * status query only refers to an order after a collection call has succeeded.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BusinessModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.persistence.BizLogic
import com.ixrenix.apaas.utils.CompletionCallback

object ReceiptRequestManager {

    var onExcEventListener: OnExcEventListener? = null

    fun getReceiptQrCode(viewModel: ReceiptViewModel) {
        // Any value other than "1", including null, ends the call without a request or any posted
        // result, so observers receive nothing.
        if ("1" != viewModel.qufuba) {
            return
        }
        // 二维码收款
        val getreceipturl = viewModel.getreceipturl
        if (TextUtils.isEmpty(getreceipturl)) {
            return
        }
        val fetchValue = FetchedValue()
        //预处理
        fetchValue.appendBizData(constructParamsWithLogicCode(getreceipturl!!, viewModel.inputParam))
        val businessModel = JsonObject()
        // A null amount throws here, before any request is sent.
        val receipt_amount = viewModel.amount!!
        // When no channel is selected, the channel is sent as an empty string.
        val receipt_channel =
            (viewModel.selectChannel.value as Channel?)?.value ?: ""
        val receipt_retry = viewModel.retryQRCode
        val constructReceiptBody = constructReceiptQrCodeBody(
            businessModel, receipt_amount, receipt_channel, receipt_retry
        )
        // Gson turns the JsonObject into a Map, so the nested "receipt_param" object arrives as a
        // nested map.
        fetchValue.appendBizData(
            Gson().fromJson(
                constructReceiptBody,
                Map::class.java
            ) as Map<String, Any>
        )
        BusinessModelActor.execBizRequest2(
            null,
            "",
            getreceipturl,
            fetchValue,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                    val gson = Gson()
                    //start从返回结果中获取需要的字段
                    val qrCodeResponse = gson.fromJson(
                        gson.toJson(result), ReceiptQrcodeResponse::class.java
                    )
                    // Every success callback is marked successful, whatever the payload contains.
                    qrCodeResponse.isSuccess = true
                    viewModel.qrCodeResponse.postValue(qrCodeResponse)
                    // Kept for getOrderStatus, which sends this id back as receipt_id.
                    viewModel.receiptId = qrCodeResponse.receiptId
                    viewModel.receiptUrl = qrCodeResponse.receiptUrl
                    //end从返回结果中获取需要的字段
                }

                override fun failHandler(e: java.lang.Exception) {
                    super.failHandler(e)
                    // Failure posts an empty response flagged unsuccessful, so the observer can
                    // tell the outcome apart from a success.
                    val result = ReceiptQrcodeResponse()
                    result.isSuccess = false
                    viewModel.qrCodeResponse.postValue(result)
                }
            })
    }

    fun getReceiptWithScanCode(viewModel: ReceiptViewModel, paycode: String) {
        if ("1" != viewModel.qufuba) {
            return
        }
        // 扫条码收款
        val receiptwithcode = viewModel.receiptwithcode
        if (TextUtils.isEmpty(receiptwithcode)) {
            return
        }

        val fetchValue = FetchedValue()
        // Same preprocessing as the QR path, using the scan-code logic code to select the input
        // metadata.
        fetchValue.appendBizData(constructParamsWithLogicCode(receiptwithcode!!, viewModel.inputParam))
        val businessModel = JsonObject()
        val receipt_amount = viewModel.amount!!
        val receipt_paycode = paycode
        // The scan flow keeps its own retry flag, separate from retryQRCode.
        val receipt_retry = viewModel.retryScan
        val constructReceiptBody = constructReceiptScanBody(
            businessModel, receipt_amount, receipt_paycode, receipt_retry
        )
        fetchValue.appendBizData(
            Gson().fromJson(
                constructReceiptBody,
                Map::class.java
            ) as Map<String, Any>
        )
        BusinessModelActor.execBizRequest2(
            null,
            "",
            receiptwithcode,
            fetchValue,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                    val gson = Gson()
                    //start从返回结果中获取需要的字段
                    val withCodeResponse = gson.fromJson(
                        gson.toJson(result),
                        ReceiptWithCodeResponse::class.java
                    )
                    withCodeResponse.isSuccess = true
                    viewModel.scanCodeResponse.postValue(withCodeResponse)
                    // Only receiptId is stored here; unlike the QR path, receiptUrl is left
                    // unchanged.
                    viewModel.receiptId = withCodeResponse.receiptId
                    //end从返回结果中获取需要的字段


                }

                override fun failHandler(e: java.lang.Exception) {
                    super.failHandler(e)
                    val result = ReceiptWithCodeResponse()
                    result.isSuccess = false
                    // The exception message is passed on as status info so the observer can show
                    // why the scan failed.
                    result.receiptStatusInfo = e.message
                    viewModel.scanCodeResponse.postValue(result)
                }
            })

    }

    /**
     * 构建 业务逻辑处理需要的参数
     * @param logicCode 逻辑编码
     */
    private fun constructParamsWithLogicCode(
        logicCode: String,
        inputMap: Map<String, Any>
    ): Map<String, Any> {
        // If no metadata is found for the logic code, the loop is skipped and an empty map is
        // returned.
        val bizLMetadata = BizLogic.getBizLogicModelByLogicCode(logicCode)
        val actualInput: MutableMap<String, Any> = LinkedHashMap()
        val inputs = bizLMetadata?.input
        if (inputs != null) {
            for (metadata in inputs) {
                // Only inputs that are declared in the metadata and also present in inputMap are
                // kept; other keys are dropped. The cast throws if the value is not a map.
                if (inputMap.containsKey(metadata.name)) {
                    val propertyMap = inputMap[metadata.name] as Map<String, Any>
                    val subMap: MutableMap<String, Any> = LinkedHashMap()
                    for (propertyModel in metadata.properties) {
                        propertyModel.name?.let {
                            val subVal = propertyMap[it]
                            // A missing or null property becomes an empty string. For example,
                            // properties a and b with inputMap {"order": {"a": 5}} produce
                            // {"order": {"a": 5, "b": ""}}.
                            val givalue = subVal ?: ""
                            subMap[it] = givalue
                        }

                    }
                    // Metadata without a name adds nothing to the result.
                    metadata.name?.let { actualInput.put(it, subMap) }
                }
            }
        }
        return actualInput
    }

    fun getOrderStatus(viewModel: ReceiptViewModel) {
        if ("1" != viewModel.qufuba) {
            return
        }
        // 查询收款订单状态
        val getstatus = viewModel.getstatus
        if (TextUtils.isEmpty(getstatus)) {
            return
        }
        val fetchValue = FetchedValue()
        //预处理
        fetchValue.appendBizData(constructParamsWithLogicCode(getstatus!!, viewModel.inputParam))
        val businessModel = JsonObject()
        // Set by an earlier successful collection call; if it is still null, the body sends an
        // empty receipt_id.
        val receipt_id = viewModel.receiptId
        val constructReceiptBody = constructRequestOrderStatusBody(
            businessModel,
            receipt_id
        )
        fetchValue.appendBizData(
            Gson().fromJson(
                constructReceiptBody,
                Map::class.java
            ) as Map<String, Any>
        )
        BusinessModelActor.execBizRequest2(
            null,
            "",
            viewModel.getstatus,
            fetchValue,
            RequestMethod("1"),
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(result: Map<String, Any>) {
                    val gson = Gson()
                    //start从返回结果中获取需要的字段
                    val orderStatusResponse = gson.fromJson(
                        gson.toJson(result),
                        ReceiptOrderStatusResponse::class.java
                    )
                    // Status "0" is posted as a success and "3" as a failure; any other status
                    // posts nothing, so observers see no update for it.
                    if ("0" == orderStatusResponse.receiptStatus) {
                        orderStatusResponse.isSuccess = true
                        viewModel.orderStatusResponse.postValue(orderStatusResponse)
                    }
                    if ("3" == orderStatusResponse.receiptStatus) {
                        orderStatusResponse.isSuccess = false
                        viewModel.orderStatusResponse.postValue(orderStatusResponse)
                    }
                    //end从返回结果中获取需要的字段

                }

                override fun failHandler(e: java.lang.Exception) {
                    super.failHandler(e)
                    val orderStatusResponse = ReceiptOrderStatusResponse()
                    orderStatusResponse.isSuccess = false
                    orderStatusResponse.receiptStatusInfo = e.message
                    // Transport failures are reported through the same LiveData, with the
                    // exception message as status info.
                    viewModel.orderStatusResponse.postValue(orderStatusResponse)
                }
            })
    }

    //region receiptOrderStatus 请求参数
    private fun constructRequestOrderStatusBody(
        businessModel: JsonObject?, receipt_id: String?
    ): JsonObject {
        val modelParam = JsonObject()
        // A null id is sent as an empty string, so the key is always present.
        modelParam.addProperty("receipt_id", receipt_id ?: "")
        // Every caller passes a new JsonObject, so the result is {"receipt_param": {...}}; the
        // bare parameters are returned only when businessModel is null.
        return businessModel?.apply {
            add("receipt_param", modelParam)
        } ?: modelParam

    }
    //endregion

    //region receiptwithscancode 请求参数
    private fun constructReceiptScanBody(
        businessModel: JsonObject?,
        receipt_amount: String,
        receipt_paycode: String,
        receipt_retry: Boolean
    ): JsonObject {
        val modelParam = JsonObject()
        modelParam.addProperty("receipt_amount", receipt_amount)
        modelParam.addProperty("receipt_paycode", receipt_paycode)
        // The retry flag is encoded as the string "1" or "0", not as a JSON boolean.
        modelParam.addProperty("receipt_retry", if (receipt_retry) "1" else "0")
        return businessModel?.apply {
            add("receipt_param", modelParam)
        } ?: modelParam
    }

    //endregion

    //region receiptqrcode 请求参数
    private fun constructReceiptQrCodeBody(
        businessModel: JsonObject?,
        receipt_amount: String, receipt_channel: String, receipt_retry: Boolean
    ): JsonObject {
        val modelParam = JsonObject()
        modelParam.addProperty("receipt_amount", receipt_amount)
        // The channel may be an empty string when nothing was selected.
        modelParam.addProperty("receipt_channel", receipt_channel)
        modelParam.addProperty("receipt_retry", if (receipt_retry) "1" else "0")
        return businessModel?.apply {
            add("receipt_param", modelParam)
        } ?: modelParam

    }
    //endregion


}
