/*
 * Runs an AIGC detection step over a list of photo values inside a chained request pipeline.
 * doRequest stores the list, shows a progress tip, starts detection in a lifecycle coroutine, and
 * hands the same list to doNext straight away without waiting for results. aigcDetectImages sends
 * each photo to the SDK in list order and writes successful results into the shared AIPhotoValue
 * objects. It collects the failures, which aigcDetect then turns into either a retry dialog or a
 * status tip on the main thread. A retry calls doRequest again, and cancel stops both this step's
 * job and the next one.
 */
package com.ixrenix.quarora.imp

import android.text.TextUtils
import android.util.Log

import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiSpliceRequest
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.data.AiImageInfo
import com.ixrenix.quarora.form.model.AISplicePhotoBean
import com.ixrenix.quarora.widget.AITipDialog

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine

import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import net.dalrezo.aidetect.utils.LogUtils

class AigcListPhotoRequest<T> : AiSpliceRequest<T>() {
    /**
     * Holds the background detection job so cancel can stop it; it stays null when getActivity()
     * returns null.
     */
    private var lifecycleScopeLaunch: Job? = null
    /**
     * Set only in doRequest, so reading it earlier, for example from a dialog callback, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var aiPhotoValueList:MutableList<AIPhotoValue>
    private var aiSplicePhotoBean:AISplicePhotoBean?=null

    override fun doRequest(param: T) {
        // Unchecked cast: T must really be MutableList<AIPhotoValue>.
        aiPhotoValueList = param as MutableList<AIPhotoValue>
        aiSplicePhotoBean = getControlBean() as AISplicePhotoBean
        /**预处理*/
        setCurrentItemTip(aiPhotoValueList, "aigc识别", 12)
        // Only launches the work and returns, so doNext below runs before any detection result
        // exists.
        aigcDetect()
        doNext(aiPhotoValueList as T)
    }

    private fun aigcDetect() {
        lifecycleScopeLaunch = getActivity()?.lifecycleScopeLaunch(Dispatchers.IO) {
            var list = aigcDetectImages(this)
            if (list.isNotEmpty()){
                getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
                    var aiException: AIException? = null
                    // Keeps the last AIException seen but stops at the first one with errorCode
                    // 10002, so that one wins; for codes [500, 10002, 400] the 10002 exception is
                    // passed on.
                    for (info in list.indices){
                        val exception = list[info].exception
                        if (exception is AIException){
                            aiException = exception
                            if (exception.errorCode==10002){
                                break
                            }
                        }
                    }
                    // The failure count goes in as a string because it is only used in the dialog
                    // text.
                    requestException(list.size.toString(), aiException)
                }
            }else{
                // Reached only when no photo failed, including when every photo was skipped.
                for (info in aiPhotoValueList){
                    info.isAigcDoing = true
                }
                setCurrentItemTip(aiPhotoValueList, "已识别", 13)
            }
        }
    }

    /**
     * aigc网络请求，逐张识别照片
     * @param coroutineScope CoroutineScope
     * @return 识别失败的图片
     */
    suspend fun aigcDetectImages(coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)):
            MutableList<AiImageInfo<String>> {
        val list = mutableListOf<AiImageInfo<String>>()
        // Each async is awaited before the next starts, so photos are processed one at a time, in
        // order, on IO. Cancelling the passed scope cancels the pending work.
        for ((index, value) in aiPhotoValueList.withIndex()) {
            val deferred = coroutineScope.async(Dispatchers.IO) {
                // A photo with a non-empty detectResult is skipped; it neither fails nor gets an
                // aigcResult.
                if (!TextUtils.isEmpty(value.detectResult)) return@async
                val httpUrl = value.httpUrl
                // Takes the file name between the last '/' and the last '.'; ".../img/abc123.jpg"
                // gives "abc123". A URL with no '.' makes lastIndexOf return -1 and substring
                // throw.
                val identityId = httpUrl.substring(httpUrl.lastIndexOf("/")+1, httpUrl.lastIndexOf("."))
                val aiImageInfo = aigcDetectImage(value,identityId)
                aiImageInfo.position =index
                Log.e("jbjb","aigc识别照片:$value aigc识别进度:${index+1}/${aiPhotoValueList.size} 识别结果:${aiImageInfo.result} [${Thread.currentThread().name}]")
                // An empty or null result, which is what onFailure produces, counts as a failure.
                if (TextUtils.isEmpty(aiImageInfo.result)){
                    list.add(aiImageInfo)
                }else{
                    // result is non-empty at this point, so the !! does not throw.
                    setUploadData(value, aiImageInfo.result!!, index)
                }
            }
            deferred.await()
        }
        return list
    }

    /**
     * Stores the result and refreshes the tip on the main thread; position is zero-based, so index
     * 2 of 5 photos shows "3/5".
     */
    internal fun setUploadData(
        value: AIPhotoValue,
        aigcResult:String,
        position: Int,) {
        value.aigcResult = aigcResult
        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main){
            setCurrentItemTip(
                aiPhotoValueList,
                "aigc识别:${position+1}/${aiPhotoValueList.size}",
                12
            )
        }
    }

    suspend fun aigcDetectImage(
        aiPhotoValue: AIPhotoValue,
        identityId:String
    ): AiImageInfo<String> {
        // Turns the SDK callback into a suspension. Both callbacks resume with an AiImageInfo, so
        // SDK errors come back in its exception field instead of being thrown.
        return suspendCancellableCoroutine {
            requestAiBefore(12)
            XwAiSdk.getInstance()
                .aigcDetect(
                    if (getAigcModeList().isNullOrEmpty()) "" else getAigcModeList(),
                    aiPhotoValue.httpUrl,
                                object : HttpRequestCallback<String> {
                                    override fun onFailure(e: AIException) {
                                        LogUtils.e(e.errorMessage)
                                        addLog(
                                            groupId,
                                            mapOf("errorMsg" to e.errorMessage, "httpUrl" to aiPhotoValue.httpUrl).toString(),
                                            "aigc识别失败",
                                            "aisplicephoto"
                                        )
                                        val aiImageInfo = AiImageInfo<String>(aiPhotoValue.httpUrl, null,e)
                                        it.resume(aiImageInfo)
                                    }

                                    override fun onResponse(res: String) {
                                        val aiImageInfo = AiImageInfo<String>(aiPhotoValue.httpUrl, res, null)
                                        it.resume(aiImageInfo)
                                    }
                                })
        }
    }

    fun requestException(failString:String,e: AIException?) {
        getActivity()?.let {
            if (e!=null){
                // Exception code 10002 sets the tip with code 7 and returns without showing a
                // dialog.
                if (e.errorCode==10002){
                    setCurrentItemTip(aiPhotoValueList, "待识别", 7)
                    return
                }
            }

            AITipDialog.showAskRetry(it, "提示","存在${failString} 张图片AIGC识别失败，请点击重试${asyncTip}") { type ->
                when (type) {
                    AITipDialog.ButtonType.POSITIVE -> {
                        // Retry reruns the whole step on the same list, which also calls doNext
                        // again.
                        doRequest(aiPhotoValueList as T)
                    }
                    AITipDialog.ButtonType.NEGATIVE -> {
                        // Cancelling marks every photo isAigcDoing and sets the tip with code 14.
                        for (info in aiPhotoValueList){
                            info.isAigcDoing = true
                        }
                        setCurrentItemTip(aiPhotoValueList, "待识别", 14)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Base-class exception hook; it uses the same retry or cancel pattern, but cancelling sets tip
     * code 8.
     */
    override fun requestException(e: Exception) {
        getActivity()?.let {
            AITipDialog.showAskRetry(it, "提示","SKU识别失败，请点击重试(取消则提交后识别)    ") { type ->
                when (type) {
                    AITipDialog.ButtonType.POSITIVE -> {
                        doRequest(aiPhotoValueList as T)
                    }
                    AITipDialog.ButtonType.NEGATIVE -> {
                        for (info in aiPhotoValueList){
                            info.isAigcDoing = true
                        }
                        setCurrentItemTip(aiPhotoValueList, "待识别", 8)
                    }
                    else -> {}
                }
            }
        }
    }


    /**
     * 识别类型编号转为类型名
     * @param type String
     * @return String
     */
    private fun getDetectType(type:String):String{
        return when(type){
            "1"-> "shelf"
            "2"-> "freezer"
            "3"-> "waterheap"
            "4"-> "shophead"
            else -> ""
        }
    }

    override fun cancel() {
        lifecycleScopeLaunch?.cancel()
        // Propagates cancellation down the chain; next may be null.
        next?.cancel()
    }



}
