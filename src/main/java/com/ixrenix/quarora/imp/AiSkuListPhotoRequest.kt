/*
 * Runs SKU recognition over a list of photos as one step of an AiSpliceRequest chain. doRequest
 * stores the list and control bean, then skuDetect starts a lifecycle-bound IO coroutine. That
 * coroutine calls skuDetectImages, which sends each photo that has no detectResult yet through
 * skuDetectImage, writes successful results back onto the photo and collects the failures. With no
 * failures the list goes to doNext; otherwise requestException either skips ahead or asks the user
 * whether to retry. cancel stops the running job and the following step.
 */
package com.ixrenix.quarora.imp

import android.text.TextUtils
import android.util.Log
import com.ixrenix.quarora.aiphoto.remote.AIDetectRequestHelper
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiSpliceRequest
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.data.AiImageInfo
import com.ixrenix.quarora.form.model.AISplicePhotoBean
import com.ixrenix.quarora.widget.AITipDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import net.dalrezo.aidetect.utils.LogUtils
import kotlin.coroutines.resume

class AiSkuListPhotoRequest<T> : AiSpliceRequest<T>() {
    private var lifecycleScopeLaunch: Job? = null
    private lateinit var aiPhotoValueList: MutableList<AIPhotoValue>
    private lateinit var aiSplicePhotoBean: AISplicePhotoBean
    override fun doRequest(value: T) {
        // The unchecked cast needs the incoming value to be a MutableList<AIPhotoValue>, and the
        // next line needs the control bean to be an AISplicePhotoBean, or a ClassCastException is
        // thrown. Both lateinit fields must be set before skuDetectImages runs.
        aiPhotoValueList = value as MutableList<AIPhotoValue>
        aiSplicePhotoBean = getControlBean() as AISplicePhotoBean
        setCurrentItemTip(aiPhotoValueList, "SKU识别", 4)
        skuDetect()
    }

    private fun skuDetect() {
        lifecycleScopeLaunch = getActivity()?.lifecycleScopeLaunch(Dispatchers.IO) {
            val aiImageInfoList = skuDetectImages(this)
            // An empty result means every photo either already had a result or was recognized in
            // this pass.
            if (!aiImageInfoList.isNullOrEmpty()) {
                // The failure count is turned into text only to fill in the retry dialog message.
                val failCount = aiImageInfoList.size.toString()
                getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
                    //失败项中有错误码 10002 时不提示重试，直接进入下一步
                    var aiException: AIException? = null
                    // The loop keeps the last AIException it sees, but stops at the first one
                    // whose code is 10002, so that code wins over any others.
                    for (s in aiImageInfoList.indices) {
                        val exception = aiImageInfoList[s].exception
                        if (exception is AIException) {
                            aiException = exception
                            if (exception.errorCode == 10002) {
                                break
                            }
                        }
                    }
                    requestException(failCount, aiException)
                }
            } else {
                getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
                    setCurrentItemTip(
                        aiPhotoValueList,
                        "已识别",
                        4
                    )
                }
                // doNext runs inside the IO coroutine right after the tip update is scheduled on
                // Main, so it does not wait for that update.
                doNext(aiPhotoValueList as T)
            }
        }
    }

    /**
     * Photos are handled one at a time because each async is awaited before the loop moves on.
     * That is also why failedList can be appended from IO threads without overlapping writes.
     */
    suspend fun skuDetectImages(coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)): List<AiImageInfo<String>> {
        val failedList = mutableListOf<AiImageInfo<String>>()
        for ((i, aiPhotoValue) in aiPhotoValueList.withIndex()) {
            val await = coroutineScope.async(Dispatchers.IO) {
                val identifyResult = aiPhotoValue.detectResult
                val httpUrl = aiPhotoValue.httpUrl
                // A photo that already has a detectResult is skipped, so a retry only resends the
                // photos that failed.
                if (TextUtils.isEmpty(identifyResult)) {
                    // The identity sent to the SDK is the file name between the last slash and the
                    // last dot, e.g. ".../img/abc123.jpg" gives "abc123".
                    val name = httpUrl.substring(httpUrl.lastIndexOf("/") + 1, httpUrl.lastIndexOf("."))
                    val result = skuDetectImage(aiPhotoValue,name)
                    result.position = i
                    Log.e(
                        "jbjb", "sku识别照片:$aiPhotoValue " + "sku识别进度:${(i+1)}/${aiPhotoValueList.size} " +
                                "识别结果:${result.result} [${Thread.currentThread().name}]"
                    )
                    if (TextUtils.isEmpty(result.result)) {
                        failedList.add(result)
                    } else {
                        // The !! holds because the empty check just above has passed.
                        setUploadData(aiPhotoValue, result.result!!, i)
                    }
                }
            }
            await.await()
        }
        return failedList
    }

    private fun setUploadData(
        aiPhotoValue: AIPhotoValue,
        result: String,
        i: Int
    ) {
        // Storing the result on the photo marks it as done for later passes through
        // skuDetectImages.
        aiPhotoValue.detectResult = result
        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
            setCurrentItemTip(
                aiPhotoValueList,
                "SKU识别:${i + 1}/${aiPhotoValueList.size}",
                4
            )
        }
    }

    /**
     * Both callbacks resume with an AiImageInfo rather than throwing. A failure carries a null
     * result plus the exception, and success carries the modified result with a null exception.
     */
    private suspend fun skuDetectImage(aiPhotoValue: AIPhotoValue,identityId: String): AiImageInfo<String> {
        return suspendCancellableCoroutine { continuation ->
            requestAiBefore(4)
            XwAiSdk.getInstance().skuDetect(
                aiSplicePhotoBean.pricedetect,
                getDetectType(aiSplicePhotoBean.detectType),
                aiPhotoValue.httpUrl,
                identityId,
                object : HttpRequestCallback<String> {
                    override fun onFailure(er: AIException) {
                        LogUtils.e(er.errorMessage)
                        addLog(groupId,mapOf("errorMsg" to er.errorMessage,"httpUrl" to aiPhotoValue?.httpUrl).toString(),"sku识别失败", "aisplicephoto")

                        val imageInfo = AiImageInfo<String>(aiPhotoValue.httpUrl, null, er)
                        continuation.resume(imageInfo)
                    }

                    override fun onResponse(result: String) {
                        // The raw SDK response is reshaped with the bean's rule, the price-detect
                        // flag and the photo's watermark description and fake flag before it is
                        // stored.
                        val detectResult = AIDetectRequestHelper.modifyAIDetectResult(
                            result,
                            aiSplicePhotoBean.rule,
                            isPriceDetect(),
                            aiPhotoValue.identityId,
                            "", "",
                            aiPhotoValue.waterMark.waterMarkDes,
                            aiPhotoValue.isFake
                        )
                        val imageInfo = AiImageInfo(aiPhotoValue.httpUrl, detectResult, null)
                        continuation.resume(
                            imageInfo
                        )
                    }
                }
            )
        }
    }

    /**
     * 处理 SKU 识别失败；错误码 10002 时不弹出重试提示，直接进入下一步
     */
    fun requestException(failString: String, failed: AIException?) {
        getActivity()?.let {
            if (failed?.errorCode == 10002) {
                setCurrentItemTip(
                    aiPhotoValueList,
                    "待识别",
                    7
                )
                // On this error code the tip is set and the chain goes on without a dialog.
                doNext(aiPhotoValueList as T)
                return
            }
            AITipDialog.showAskRetry(
                it, "提示", "存在${failString} 张图片SKU识别失败，请点击重试$asyncTip"
            ) {
                if (it == AITipDialog.ButtonType.POSITIVE) {
                    // Retry re-enters doRequest, so detection runs again only for photos still
                    // missing a result.
                    doRequest(aiPhotoValueList as T)
                } else if (it == AITipDialog.ButtonType.NEGATIVE) {
                    // Cancelling clears each photo's isDoing flag before the chain moves on with
                    // the unrecognized photos.
                    aiPhotoValueList.forEach {
                        it.isDoing = false
                    }
                    setCurrentItemTip(
                        aiPhotoValueList,
                        "待识别",
                        8
                    )
                    doNext(aiPhotoValueList as T)
                }
            }
        }
    }

    override fun requestException(failed: Exception) {
        getActivity()?.let {
            AITipDialog.showAskRetry(
                it, "提示", "SKU识别失败，请点击重试(取消则提交后识别)    "
            ) {
                if (it == AITipDialog.ButtonType.POSITIVE) {
                    doRequest(aiPhotoValueList as T)
                } else if (it == AITipDialog.ButtonType.NEGATIVE) {
                    aiPhotoValueList.forEach {
                        it.isDoing = false
                    }
                    setCurrentItemTip(
                        aiPhotoValueList,
                        "待识别",
                        8
                    )
                }
            }
        }
    }


    /**
     * Maps the bean's numeric detect type to the SDK scene name, e.g. "3" gives "waterheap". Any
     * unlisted value falls back to "shelf".
     */
    private fun getDetectType(detectType: String): String {
        return when (detectType) {
            "1" -> "shelf"
            "2" -> "freezer"
            "3" -> "waterheap"
            "4" -> "shophead"
            else -> "shelf"
        }
    }

    override fun cancel() {
        // Only the outer detection job is cancelled here, and the following step is cancelled
        // through next.
        lifecycleScopeLaunch?.cancel()
        next?.cancel()
    }
}
