/*
 * Merges a list of photo values into one spliced image through the SDK and passes the result to
 * the next step in the request chain. doRequest sends the photos' URLs to mergeImage, and the
 * returned merge id is polled with getImageMergeUrl inside doMergeInfo. When the merge finishes,
 * doSuccessMergeInfo reduces the shared list to its first value, which carries the merged URL and
 * an optional detect result, and hands it to doNext. Failures and timeouts open a retry dialog,
 * and each retry calls doRequest again with the same list.
 */
package com.ixrenix.quarora.imp

import com.google.gson.Gson
import com.ixrenix.quarora.aiphoto.remote.AIDetectRequestHelper
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiSpliceRequest
import com.ixrenix.quarora.bean.AIImageMergeResult
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.form.model.AISplicePhotoBean
import com.ixrenix.quarora.widget.AITipDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import net.dalrezo.aidetect.utils.LogUtils
import kotlin.coroutines.resume

/**
 * Splice step whose generic parameter is cast to MutableList<AIPhotoValue> when a request arrives.
 */
class AiMergePhotoRequest<T>:AiSpliceRequest<T>() {

    /**
     * Taken from the control bean on every request; it supplies the pricedetect argument and the
     * rule used for the detect result.
     */
    private var aiSplicePhotoBean:AISplicePhotoBean? = null

    /**
     * Shared by all callbacks and dialogs; the success path shrinks it in place to a single
     * element.
     */
    lateinit var aiPhotoValueList:MutableList<AIPhotoValue>

    /**
     * Holds only the most recently launched job, because each launch overwrites it; cancel()
     * reaches only that job.
     */
    private var lifecycleScopeLaunch:Job? = null


    /**
     * Also called by both retry dialogs, which pass the same list, so the merge restarts from the
     * start.
     */
    override fun doRequest(param: T) {
        aiPhotoValueList = param as MutableList<AIPhotoValue>
        aiSplicePhotoBean = this.getControlBean() as AISplicePhotoBean
        setCurrentItemTip(aiPhotoValueList!!,"拼接图片",5)

        startMergeImage()

    }

    private fun startMergeImage() {
        // If there is no activity, nothing is launched and the job stays null.
        lifecycleScopeLaunch = this.getActivity()?.lifecycleScopeLaunch(Dispatchers.IO) {
            requestAiBefore(5)

            val httpUrls = aiPhotoValueList!!.map { it.httpUrl }

            XwAiSdk.getInstance().mergeImage(aiSplicePhotoBean?.pricedetect,
                httpUrls,object : HttpRequestCallback<String> {
                    override fun onFailure(e: AIException?) {
                        LogUtils.e(e?.errorMessage)
                        addLog(groupId,mapOf("errorMsg" to e?.errorMessage,"httpUrl" to httpUrls.toString()).toString(),"拼接识别失败","aisplicephoto")
                        requestException(e ?: AIException())
                    }

                    override fun onResponse(mergeId: String?) {
                        setCurrentItemTip(aiPhotoValueList,"获取拼接图片",5)
                        // Every value gets the merge id before polling starts, so values keep it
                        // even if polling later fails.
                        aiPhotoValueList.map {
                            it.mergeId = mergeId
                        }
                        doMergeInfo(mergeId = mergeId!!)
                    }

                })

        }
    }

    /**
     * The default scope is created fresh for each call and is not stored in lifecycleScopeLaunch.
     */
    private fun doMergeInfo(coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO), mergeId:String) {
        coroutineScope.async {
            // The whole poll is limited to 30 s with 3 s pauses between polls, so a status that
            // never becomes terminal gives about ten polls before the block returns null.
            val finished = withTimeoutOrNull(30*1000) {
                // poll until the merge has finished (10030) or failed (10040/10050)
                var response1 = getImageMergeUrl(mergeId)
                while (response1 != null &&
                    (response1.status != 10030 &&
                             response1.status != 10040 &&
                             response1.status != 10050)) {
                    delay(3*1000)
                    response1 = getImageMergeUrl(mergeId)
                }
                // A null response means the result request itself failed, so the dialog that
                // retries or resets is shown.
                if (response1 == null) {
                    requestException(AIException())
                } else if ((response1.status == 10040 || response1.status == 10050)) {
                    requestException()
                } else if (response1.status == 10030) {
                    doSuccessMergeInfo(mergeId,response1)
                }
            }
            // The block returns non-null once it completes, so null here means only that the
            // timeout expired.
            if (finished == null) {
                requestException(AIException())
            }
        }
    }


    /**
     * Runs on Main because it changes the shared list and continues the chain.
     */
    fun doSuccessMergeInfo(mergeId: String,result:AIImageMergeResult) {
        lifecycleScopeLaunch = this.getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {

            setCurrentItemTip(aiPhotoValueList,"拼接完成",5)

            // With zero or one value it returns before doNext, so the chain does not move on from
            // here.
            if (aiPhotoValueList!!.size <= 1) {
                return@lifecycleScopeLaunch
            }

            // For example, with three values the first is kept, the other two are dropped, and its
            // httpUrl becomes the merged URL.
            val value = aiPhotoValueList?.get(0)
            aiPhotoValueList?.clear()
            value?.mergeId = mergeId
            value?.httpUrl = result.resultUrl

            result.mergeSkuData?.let {
                try {
                    // The detect result is filled only when mergeSkuData exists and its status is 1.
                    if (it.status == 1) {

                        value?.detectStatus = 0
                        // The SKU data is turned back into JSON so the helper can combine it with
                        // the rule, the price-detect flag and the watermark text.
                        value?.detectResult = AIDetectRequestHelper.modifyAIDetectResult(Gson().toJson(it.data),
                            aiSplicePhotoBean!!.rule,
                            this@AiMergePhotoRequest.isPriceDetect(),
                            value?.identityId,
                            mergeId,
                            "",
                            value?.waterMark?.waterMarkDes,
                            false
                        )

                    }
                } catch (e:Exception) {
                    // If building the detect result fails, the error is logged and the value moves
                    // on without it.
                    e.printStackTrace()
                }
            }

            aiPhotoValueList!!.add(value!!)

            doNext(aiPhotoValueList!! as T)
        }

    }


    /**
     * Turns the SDK callback into a suspend call that yields null on failure, which ends the poll
     * loop.
     */
    suspend fun getImageMergeUrl(mergeId:String): AIImageMergeResult? =
        suspendCancellableCoroutine {
            XwAiSdk.getInstance().getImageMergeResult(mergeId,object : HttpRequestCallback<String> {
                override fun onFailure(e: AIException?) {
                    LogUtils.e(e?.errorMessage)
                    addLog(groupId,mapOf("errorMsg" to e?.errorMessage,"mergeId" to mergeId).toString(),"获取拼接结果失败","aisplicephoto")
                    it.resume(null)
                }

                override fun onResponse(data: String) {
                    LogUtils.e(data)
                    val result = Gson().fromJson(data,AIImageMergeResult::class.java)
                    it.resume(result)
                }
            })
        }

    /**
     * Used for SDK failures and timeouts; declining clears isDoing, sets the tip to 9 and passes
     * the unmerged list to the next step.
     */
    override fun requestException(e: Exception) {
        lifecycleScopeLaunch = getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
            AITipDialog.showAsk(getActivity()!!,"提示","获取拼接图片失败,请点击重试"+ asyncTip, {
                if (it == AITipDialog.ButtonType.POSITIVE) {
                    doRequest(aiPhotoValueList as T)
                } else if (it == AITipDialog.ButtonType.NEGATIVE) {
                    aiPhotoValueList!!.map {
                        it.isDoing = false
                    }
                    setCurrentItemTip(aiPhotoValueList,"待识别",9)
                    doNext(aiPhotoValueList as T)
                }
            })
        }
    }

    /**
     * Used when the merge reports a failed status; declining deletes the thumb view keyed by the
     * list's hashCode.
     */
    fun requestException() {
        lifecycleScopeLaunch = getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
            AITipDialog.showAsk(getActivity()!!,"提示","图片拼接失败，是否进行重试(不重试则删除)？", {
                if (it == AITipDialog.ButtonType.POSITIVE) {
                    doRequest(aiPhotoValueList as T)
                } else if (it == AITipDialog.ButtonType.NEGATIVE) {

                    deleteThumbView(aiPhotoValueList.hashCode(),5)
                }
            })
        }
    }

    /**
     * Also cancels the next step, so the whole chain after this one stops.
     */
    override fun cancel() {
        lifecycleScopeLaunch?.cancel()
        next?.cancel()
    }
}
