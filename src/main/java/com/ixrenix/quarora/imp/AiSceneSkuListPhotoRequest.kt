/*
 * Runs SKU detection over a list of photos as one step of an AiSceneRequest chain. doRequest
 * stores the photo list and control bean, shows a progress dialog and calls skuDetect, which
 * starts an IO coroutine on the activity that runs skuDetectImages. For each photo not yet
 * detected, skuDetectImage turns the XwAiSdk offline callback into a suspend call. Results are
 * written back into the photos and failures are collected. If nothing failed, the same list goes
 * to doNext; otherwise requestException lets the user retry, drop failed photos, or mark them
 * pending. doRequest must run first, because every other method reads the two lateinit fields it
 * sets.
 */
package com.ixrenix.quarora.imp

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiSceneRequest
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.data.AiImageInfo
import com.ixrenix.quarora.form.model.AISplicePhotoBean
import com.ixrenix.quarora.widget.AITipDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import net.dalrezo.aidetect.utils.LogUtils

//sku识别
class AiSceneSkuListPhotoRequest<T> : AiSceneRequest<T>() {
    /**
     * The photos being detected; entries get detectResult and isDoing changed, may be removed on
     * cancel, and the same list object is handed to doNext.
     */
    private lateinit var aiPhotoValueList: MutableList<AIPhotoValue>
    /**
     * Detection coroutine kept so cancel can stop it; stays null when there was no activity to
     * launch on.
     */
    private var lifecycleScopeLaunch: Job? = null
    /**
     * Its detectType picks the scene name sent to the SDK through getDetectType.
     */
    private lateinit var aiSplicePhotoBean: AISplicePhotoBean

    override fun doRequest(param: T) {
        // Unchecked cast: param must really be a MutableList of AIPhotoValue; retries call
        // doRequest again with this same list.
        aiPhotoValueList = param as MutableList<AIPhotoValue>
        aiSplicePhotoBean = getControlBean() as AISplicePhotoBean
        //设置提示
        setCurrentItemTip(aiPhotoValueList, "SKU识别", 4)
        showProgressDialog("识别中，请稍候")
        skuDetect()
    }

    private fun skuDetect() {
        val activity: Activity? = getActivity()
        // With no activity nothing is launched, so neither doNext nor a failure dialog follows.
        lifecycleScopeLaunch = activity?.lifecycleScopeLaunch(Dispatchers.IO) {
            val detectFailList = skuDetectImages(this)
            dismissProgressDialog()
            if (detectFailList.isNotEmpty()) {
                val skuFailString = detectFailList.size.toString()
                val activity = getActivity()
                if (activity != null) {
                    activity.lifecycleScopeLaunch(Dispatchers.Main) {
                        var e: AIException? = null
                        // Keeps the last AIException in the list but stops at the first with code
                        // 10002, so that code wins; for failures with codes 500, 10002 and 600, e
                        // ends up as the 10002 one.
                        for (it in detectFailList.indices) {
                            val exception = detectFailList[it].exception
                            if (exception is AIException) {
                                e = exception
                                if (exception.errorCode == 10002) {
                                    break
                                }
                            }
                        }
                        requestException(skuFailString, e, detectFailList)
                    }
                }
            } else {
                // Reached when every photo has a detectResult, whether from this run or an earlier
                // one.
                doNext(aiPhotoValueList as T)
            }
        }
    }

    /**
     * Each async is awaited before the next photo starts, so detection runs one photo at a time in
     * list order and failList is only added to sequentially. Photos that already have detectResult
     * are skipped, so a retry only repeats the failed ones.
     */
    suspend fun skuDetectImages(coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)): MutableList<AiImageInfo<String>> {
        val failList: MutableList<AiImageInfo<String>> = ArrayList()
        aiPhotoValueList.forEachIndexed { index, aiPhotoValue ->
            coroutineScope.async(Dispatchers.IO) {
                val httpUrl = aiPhotoValue.detectResult
                val localPath = aiPhotoValue.localPath
                if (TextUtils.isEmpty(httpUrl)) {
                    // The file name without its extension, so "/a/b/img_3.jpg" gives "img_3".
                    val identityId = localPath.substring(
                        localPath.lastIndexOf("/") + 1,
                        localPath.lastIndexOf(".")
                    )
                    val aiImageInfo = skuDetectImage(aiPhotoValue, identityId)
                    // Keeps the list index so a failure can be matched back to its photo.
                    aiImageInfo.position = index
                    val pro = index + 1
                    Log.e(
                        "jbjb",
                        "sku识别照片:${aiPhotoValue} sku识别进度:$pro/${aiPhotoValueList.size} 识别结果:${aiImageInfo.result} [${Thread.currentThread().name}]"
                    )
                    // A null or empty result counts as a failure, even when it came from
                    // onResponse.
                    if (TextUtils.isEmpty(aiImageInfo.result)) {
                        failList.add(aiImageInfo)
                    } else {
                        setUploadData(aiPhotoValue, aiImageInfo.result!!, index)
                    }
                }
            }.await()
        }
        return failList
    }

    /**
     * Storing the result makes later runs and retries skip this photo; the progress tip is updated
     * on the main thread.
     */
    private fun setUploadData(aiPhotoValue: AIPhotoValue, result: String, index: Int) {
        aiPhotoValue.detectResult = result
        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
            setCurrentItemTip(aiPhotoValueList, "SKU识别:${index + 1}/${aiPhotoValueList.size}", 4)
        }
    }

    /**
     * Suspends until the SDK calls one of its two callbacks; each one resumes with an AiImageInfo
     * holding the photo's httpUrl and either the result or the exception.
     */
    private suspend fun skuDetectImage(
        aiPhotoValue: AIPhotoValue, identityId: String
    ) = suspendCancellableCoroutine<AiImageInfo<String>> { continuation ->
        requestAiBefore(4)
        XwAiSdk.getInstance().offlineSkuDetect(
            getDetectType(aiSplicePhotoBean.detectType),
            aiPhotoValue.localPath,
            object : HttpRequestCallback<String> {
                override fun onFailure(e: AIException) {
                    LogUtils.e(e.errorMessage)
                    //记录日志
                    addLog(
                        groupId,
                        mapOf("errorMsg" to e.errorMessage, "httpUrl" to aiPhotoValue.httpUrl)
                            .toString(),
                        "sku识别失败",
                        "aisplicephoto"
                    )
                    // A null or empty httpUrl becomes "" so the AiImageInfo always gets a non-null
                    // URL.
                    val httpUrl = if (TextUtils.isEmpty(aiPhotoValue.httpUrl)) {
                        ""
                    } else {
                        aiPhotoValue.httpUrl!!
                    }
                    val info: AiImageInfo<String> =
                        AiImageInfo<String>(httpUrl, null, e)
                    continuation.resume(info)
                }

                override fun onResponse(result: String) {
                    val httpUrl = if (TextUtils.isEmpty(aiPhotoValue.httpUrl)) {
                        ""
                    } else {
                        aiPhotoValue.httpUrl!!
                    }
                    val info: AiImageInfo<String> =
                        AiImageInfo<String>(httpUrl, result, null)
                    continuation.resume(info)
                }
            })
    }

    fun requestException(
        failString: String, e: AIException?, failedImages: MutableList<AiImageInfo<String>>
    ) {
        // Without an activity there is no dialog and no photo state changes.
        if (getActivity() == null) return
        dismissProgressDialog()
        // Error 10002 shows no dialog; photos are tagged as pending with type 7 and the chain
        // stops here.
        if (e != null && e.errorCode == 10002) {
            setCurrentItemTip(aiPhotoValueList, "待识别", 7)
        } else {
            AITipDialog.showAskRetry(
                getActivity()!!,
                "提示",
                "存在$failString 张图片SKU识别失败，请点击重试(取消则删除)"
            ) { buttonType: AITipDialog.ButtonType ->
                if (buttonType == AITipDialog.ButtonType.POSITIVE) {
                    // Retrying reruns the whole request; only photos still lacking detectResult
                    // are sent again.
                    doRequest(aiPhotoValueList as T)
                } else if (buttonType == AITipDialog.ButtonType.NEGATIVE) {
                    aiPhotoValueList.forEach {
                        it.isDoing = false
                    }
                    // If every photo failed, the thumbnail group keyed by the list's hash code is
                    // deleted. Otherwise the failed photos are removed and the rest continue, so
                    // with 5 photos and 2 failures, 3 are passed on.
                    if (failedImages.size == aiPhotoValueList.size) {
                        deleteThumbView(aiPhotoValueList.hashCode(), 4)
                    } else {
                        var iterator = aiPhotoValueList.iterator()
                        while (iterator.hasNext()) {
                            var next = iterator.next()
                            if (TextUtils.isEmpty(next.detectResult)) {
                                iterator.remove()
                            }
                            // Called once for every photo visited, not once after the loop.
                            refreshList()
                        }
                        doNext(aiPhotoValueList as T)
                    }
                }
            }
        }
    }

    /**
     * General failure path: retry, or mark all photos pending with type 8 and do not call doNext.
     */
    override fun requestException(e: Exception) {
        if (getActivity() == null) return
        AITipDialog.showAskRetry(
            getActivity()!!,
            "提示",
            "SKU识别失败，请点击重试(取消则提交后识别)    "
        ) { buttonType: AITipDialog.ButtonType ->
            if (buttonType == AITipDialog.ButtonType.POSITIVE) {
                doRequest(aiPhotoValueList as T)
            } else if (buttonType == AITipDialog.ButtonType.NEGATIVE) {
                aiPhotoValueList.forEach {
                    it.isDoing = false
                }
                setCurrentItemTip(aiPhotoValueList, "待识别", 8)
            }
        }
    }

    /**
     * Maps the bean's numeric code to the SDK scene name; any other code gives "".
     */
    private fun getDetectType(detectType: String): String {
        return when (detectType) {
            "1" -> "shelf"
            "2" -> "freezer"
            "3" -> "waterheap"
            "4" -> "shophead"
            else -> ""
        }
    }

    /**
     * Stops the detection coroutine and the next request in the chain; tip updates already posted
     * to the main thread are not tracked.
     */
    override fun cancel() {
        lifecycleScopeLaunch?.cancel()
        next?.cancel()
    }
}
