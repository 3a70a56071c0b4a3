/*
 * Runs offline store detection through XwAiSdk on each photo in the request's list, one photo at a
 * time on IO, and writes each result string into the photo's detectResult so later runs skip that
 * photo. doRequest starts the flow and storeDetect drives it. storeDetectImages collects the
 * photos that came back without a result, and storeDetectImage turns the SDK callback into a
 * suspend call. Failures go to the three-argument requestException, which offers a retry or drops
 * the failed photos. When every photo succeeds, results containing "非店面照" are flagged and the user
 * may keep or remove those photos before doNext passes the list on.
 */
package com.ixrenix.quarora.imp

import android.app.Activity
import android.util.Log
import com.google.gson.Gson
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
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import net.dalrezo.aidetect.utils.LogUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * T is expected to be a MutableList<AIPhotoValue>. doRequest and every doNext call cast to and
 * from it without a type check.
 */
class AiSceneStoreListPhotoRequest<T> : AiSceneRequest<T>() {
    /**
     * 每次请求能够类共用
     */
    lateinit var aiPhotoValueList: MutableList<AIPhotoValue>
    /**
     * Holds the outer detection job from storeDetect so cancel can stop it. The async blocks in
     * storeDetectImages run in that job's scope and are cancelled with it.
     */
    private var lifecycleScopeLaunch: Job? = null
    /**
     * Set in doRequest by a plain cast, which throws if the control bean is not an
     * AISplicePhotoBean.
     */
    private var aiSplicePhotoBean: AISplicePhotoBean? = null

    override fun doRequest(param: T) {
        // Both retry dialogs call doRequest again with the same list, so earlier detectResult
        // values are kept and only photos still without one are sent to the SDK.
        aiPhotoValueList = param as MutableList<AIPhotoValue>
        this.aiSplicePhotoBean = getControlBean() as AISplicePhotoBean

        setCurrentItemTip(aiPhotoValueList, "店头识别", 10)
        showProgressDialog("识别中，请稍候")
        storeDetect()
    }

    private fun storeDetect() {
        // If getActivity() is null, nothing is launched and this field becomes null.
        lifecycleScopeLaunch = getActivity()?.lifecycleScopeLaunch(Dispatchers.IO) {
            // Passing this scope makes each photo's async block a child of this job.
            val failImageInfoList: List<AiImageInfo<String>> = storeDetectImages(this)
            dismissProgressDialog()

            //如果有失败的图片，弹框展示重试，否则进行接口吧
            if (failImageInfoList.isNotEmpty()) {
                val skuFailString = failImageInfoList.size.toString()
                getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
                    // Keeps the first AIException with code 10002. Otherwise it keeps the last
                    // AIException seen, or null when no failure carries one, as with an empty
                    // success string.
                    var aiException: AIException? = null
                    for (failImageInfo in failImageInfoList) {
                        if (failImageInfo.exception is AIException) {
                            //拿到失败的异常中是否包含10002错误
                            val e = failImageInfo.exception as AIException
                            aiException = e
                            if (e.errorCode == 10002) {
                                break
                            }
                        }
                    }
                    requestException(skuFailString, aiException, failImageInfoList)
                }
            } else {
                // Records the 1-based positions of flagged photos, and only the list's size is
                // used below. Every photo has a non-empty detectResult here because none failed. A
                // missing "resultlist" key becomes the string "null", which is not flagged.
                val indexList = ArrayList<Int>()
                for (index in 0 until aiPhotoValueList.size) {
                    val aiImageInfo = aiPhotoValueList[index]
                    if (Gson().fromJson(aiImageInfo.detectResult, HashMap::class.java)["resultlist"].toString()
                            .contains("非店面照")
                    ) {
                        indexList.add(index + 1)
                    }
                }
                if (indexList.isEmpty()) {
                    doNext(aiPhotoValueList as T)
                } else {
                    getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
                        AITipDialog.showAsk(
                            getActivity() as Activity, "提示",
                            "该图片疑似非店面照，是否保留?"
                        ) {
                            if (it == AITipDialog.ButtonType.POSITIVE) {
                                doNext(aiPhotoValueList as T)
                            } else if (it == AITipDialog.ButtonType.NEGATIVE) {
                                // When every photo is flagged, the whole thumbnail group is
                                // deleted instead of passing on an empty list.
                                if (indexList.size == aiPhotoValueList.size) {
                                    deleteThumbView(aiPhotoValueList.hashCode(), 3)
                                } else {
                                    val iterator = aiPhotoValueList.iterator()
                                    while (iterator.hasNext()) {
                                        val next = iterator.next()
                                        if (Gson().fromJson(next.detectResult, HashMap::class.java)["resultlist"]
                                                .toString()
                                                .contains("非店面照")
                                        ) {
                                            iterator.remove()
                                        }
                                        // refreshList runs on every loop pass, whether or not the
                                        // photo was removed.
                                        refreshList()
                                    }
                                    doNext(aiPhotoValueList as T)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each async is awaited before the next one starts, so photos are detected in list order and
     * the returned failures keep that order. The default scope is not tied to any lifecycle, and
     * storeDetect passes its own scope instead.
     */
    suspend fun storeDetectImages(scope: CoroutineScope = CoroutineScope(Dispatchers.IO)): MutableList<AiImageInfo<String>> {
        val list = mutableListOf<AiImageInfo<String>>()
        for ((index, value) in aiPhotoValueList.withIndex()) {

            scope.async(Dispatchers.IO) {
                // 已有识别结果的图片不再重复识别
                if (!value.detectResult.isNullOrEmpty()) {
                    return@async
                }

                val localPath: String = value.localPath
                // Takes the file name without its extension: "/sdcard/pics/IMG_01.jpg" gives
                // "IMG_01". If the path's last '.' does not come after its last '/', substring
                // throws.
                val substring: String = value.localPath.substring(
                    localPath.lastIndexOf("/") + 1, localPath.lastIndexOf(".")
                )
                val storeDetectImage = storeDetectImage(value, substring)
                storeDetectImage.position = index

                Log.e(
                    "jbjb",
                    "店头识别照片:${value}" +
                            " 店头识别进度:${index + 1}/${aiPhotoValueList.size}" +
                            " 店头识别结果:${storeDetectImage.result}${" [" + Thread.currentThread().name + "]"}"
                )

                when (storeDetectImage) {
                    else -> {
                        // A null or empty result counts as a failure, whether it came from
                        // onFailure or from an empty success string.
                        if (storeDetectImage.result.isNullOrEmpty()) {
                            list.add(storeDetectImage)
                        } else {
                            setUploadData(value, storeDetectImage.result!!, index)
                        }
                    }
                }
            }.await()
        }
        return list
    }

    internal fun setUploadData(aiPhotoValue: AIPhotoValue, result: String, index: Int) {
        // Storing the result here is what lets a later storeDetectImages pass skip this photo.
        aiPhotoValue.detectResult = result

        // Posted to Main because this is called from the IO worker. For index 2 of 5 photos the
        // tip reads "店头识别:3/5".
        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
            setCurrentItemTip(aiPhotoValueList, "店头识别:${index + 1}/${aiPhotoValueList.size}", 10)
        }
    }

    suspend fun storeDetectImage(
        aiPhotoValue: AIPhotoValue,
        identityId: String
    ): AiImageInfo<String> = suspendCancellableCoroutine {
        // Both callbacks resume with the photo's httpUrl, or an empty string when it is null. A
        // failure carries the exception with a null result, and a success carries the raw result
        // string.
        requestAiBefore(10)
        XwAiSdk.getInstance().offlineStoreDetect(aiPhotoValue.localPath, object :
            HttpRequestCallback<String> {
            override fun onFailure(e: AIException) {
                LogUtils.e(e.errorMessage)
                addLog(
                    groupId,
                    mapOf("errorMsg" to e.errorMessage, "httpUrl" to aiPhotoValue.httpUrl).toString(),
                    "店头识别失败",
                    "aiscenephoto"
                )

                it.resume(AiImageInfo(aiPhotoValue.httpUrl.orEmpty(), null, e))
            }

            override fun onResponse(result: String) {
                it.resume(AiImageInfo(aiPhotoValue.httpUrl.orEmpty(), result, null))
            }
        })
    }

    fun requestException(
        failString: String,
        e: AIException?,
        failedImages: List<AiImageInfo<String>>
    ) {
        getActivity()?.let {
            dismissProgressDialog()
            // With code 10002 no dialog is shown; the list only gets the "待识别" tip with 7 and is
            // left as it is.
            if (e != null && e.errorCode == 10002) {
                setCurrentItemTip(aiPhotoValueList, "待识别", 7)
            } else {
                AITipDialog.showAskRetry(
                    it, "提示",
                    "存在$failString 张图片店头识别失败，请点击重试(取消则删除)"
                ) { buttonType ->
                    if (buttonType == AITipDialog.ButtonType.POSITIVE) {
                        doRequest(aiPhotoValueList as T)
                    } else if (buttonType == AITipDialog.ButtonType.NEGATIVE) {
                        // map is used only for its side effect of clearing isDoing on every photo.
                        aiPhotoValueList
                            .also {
                                it.map {
                                    it.isDoing = false

                                }
                            }
                        // failedImages counts only photos tried in this run. Photos detected in an
                        // earlier run keep the two sizes unequal, so the partial branch runs.
                        if (failedImages.size == aiPhotoValueList.size) {
                            deleteThumbView(aiPhotoValueList.hashCode(), 8)
                        } else {
                            val iterator = aiPhotoValueList.iterator()
                            while (iterator.hasNext()) {
                                val next = iterator.next()
                                // Photos still without a detectResult are the failed ones. They
                                // are removed, and the rest are passed on.
                                if (next.detectResult.isNullOrEmpty()) {
                                    iterator.remove()
                                }
                                refreshList()
                            }
                            doNext(aiPhotoValueList as T)
                        }
                    }
                }
            }
        }
    }

    /**
     * On this path, cancelling keeps every photo, clears isDoing, sets the "待识别" tip with 8 and
     * does not call doNext.
     */
    override fun requestException(e: Exception) {
        getActivity()?.let {
            AITipDialog.showAskRetry(
                it, "提示",
                "店头识别失败，请点击重试(取消则提交后识别)    "
            ) {
                if (it == AITipDialog.ButtonType.POSITIVE) {
                    doRequest(aiPhotoValueList as T)
                } else if (it == AITipDialog.ButtonType.NEGATIVE) {
                    aiPhotoValueList
                        .also {
                            it.map {
                                it.isDoing = false
                            }
                        }
                    setCurrentItemTip(aiPhotoValueList, "待识别", 8)
                }
            }
        }
    }

    /**
     * Maps the codes "1" to "4" to detection-type names, and any other code gives an empty string.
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
     * Cancels the detection job first, then next if it is set.
     */
    override fun cancel() {
        lifecycleScopeLaunch?.cancel()
        next?.cancel()
    }


}
