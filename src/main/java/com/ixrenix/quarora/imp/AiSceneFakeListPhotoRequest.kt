/*
 * Runs an offline retake-photo check on a list of photos and, if any are flagged, asks the user
 * whether to keep them before passing the list on. doRequest stores the list, shows progress and
 * starts fakeDetect. fakeDetect checks each photo still marked isNeedFake, one at a time, through
 * fakeDetectImages and fakeDetectImage. setUploadData writes each result back into the shared list
 * and updates the on-screen tip. The list then goes to doNext, either directly or after the
 * dialog.
 */
package com.ixrenix.quarora.imp

import android.app.Activity
import android.util.Log
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiSceneRequest
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.data.AiImageInfo
import com.ixrenix.quarora.widget.AITipDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import org.json.JSONObject
import kotlin.coroutines.resume

class AiSceneFakeListPhotoRequest<T> : AiSceneRequest<T>() {

    /**
     * Holds the detection coroutine so that cancel can stop it.
     */
    private var lifecycleScopeLaunch: Job? = null

    override fun doRequest(param: T) {
        // The unchecked cast assumes every caller passes a MutableList of AIPhotoValue.
        aiPhotoValueList = param as MutableList<AIPhotoValue>

        setCurrentItemTip(
            aiPhotoValueList = aiPhotoValueList,
            detectStatus = 3,
            tip = "翻拍识别"
        )

        showProgressDialog("识别中，请稍候")

        fakeDetect()
    }

    private fun fakeDetect() {
        lifecycleScopeLaunch = getActivity()?.lifecycleScopeLaunch(Dispatchers.IO) {
            // Only photos still marked isNeedFake are sent, by local path, so photos checked by an
            // earlier pass are skipped.
            val httpUrls = aiPhotoValueList.filter { it.isNeedFake }.map { it.localPath }

            // With nothing to check, the list goes on unchanged and the dialog is closed.
            if (httpUrls.isEmpty()) {
                dismissProgressDialog()
                doNext(aiPhotoValueList as T)
                return@lifecycleScopeLaunch
            }

            val result = fakeDetectImages(
                httpUrls, this
            )

            dismissProgressDialog()

            val fakeIndex = arrayListOf<Int>()
            // Positions are 1-based and cover the whole list, including photos flagged before this
            // pass. With four photos where the 2nd and 4th are fake, this gives [2, 4], which
            // joinToString shows as "2, 4".
            for (index in aiPhotoValueList.indices) {
                if (aiPhotoValueList[index].isFake) {
                    fakeIndex.add(index + 1)
                }
            }

            // When fakeDetect is the only requested step, each photo gets a detectResult of
            // {"result":"1"} if fake and {"result":"0"} if not.
            if (aiRequesList.size == 1 && aiRequesList[0] == "fakeDetect") {
                for (index in aiPhotoValueList.indices) {
                    val jsonObject = JSONObject()
                    jsonObject.put("result", (if (aiPhotoValueList[index].isFake) "1" else "0"))
                    aiPhotoValueList[index].detectResult = jsonObject.toString()
                }
            }
            if (fakeIndex.isEmpty()) {
                doNext(aiPhotoValueList as T)
            } else {
                var indexNumber = fakeIndex.joinToString()
                // The dialog must be shown on the main thread, while this block runs on IO.
                getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
                    AITipDialog.showAsk(
                        getActivity() as Activity,
                        "提示",
                        "第 $indexNumber 张疑似翻拍照片，是否保留？"
                    ) { type ->
                        if (type == AITipDialog.ButtonType.POSITIVE) {
                            doNext(aiPhotoValueList as T)
                        } else if (type == AITipDialog.ButtonType.NEGATIVE) {
                            // If every photo is flagged, the list goes to deleteThumbView with
                            // status 3 instead of doNext.
                            if (fakeIndex.size == aiPhotoValueList.size) {
                                deleteThumbView(aiPhotoValueList.hashCode(), 3)
                            } else {
                                // The iterator removes flagged photos in place, so later steps see
                                // only the kept ones.
                                val iterator = aiPhotoValueList.iterator()
                                while (iterator.hasNext()) {
                                    if (iterator.next().isFake) {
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
    }

    /**
     * Set only by doRequest, so any method here called before doRequest would fail on access.
     */
    private lateinit var aiPhotoValueList: MutableList<AIPhotoValue>

    suspend fun fakeDetectImages(
        httpUrls: List<String>,
        coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    ): List<AiImageInfo<Boolean>> {
        val fakeList = arrayListOf<AiImageInfo<Boolean>>()
        httpUrls.forEachIndexed { index, httpUrl ->
            val deferred = coroutineScope.async {
                val result = fakeDetectImage(httpUrl)
                val currIndex = index + 1
                val total = httpUrls.size
                Log.e(
                    "jbjb",
                    "翻拍识别照片:$httpUrl 翻拍识别进度:${currIndex}/${total} 识别结果:${result.result} [${Thread.currentThread().name}]"
                )
                setUploadData(httpUrl, result.result, index, httpUrls)
                fakeList.add(result)
            }
            // Awaiting each job before starting the next makes the checks run one by one, with
            // results in the order of httpUrls.
            deferred.await()
        }
        return fakeList
    }

    private fun setUploadData(httpUrl: String, isFake: Boolean?, index: Int, httpUrls: List<String>) {
        // indexOf returns the first matching path, or -1 if none. getOrNull then gives null, and
        // the update is skipped.
        var indexData = aiPhotoValueList.map { it.localPath }.indexOf(httpUrl)
        // A null result counts as not fake, and the photo is marked as checked either way.
        aiPhotoValueList.getOrNull(indexData)?.isFake = isFake ?: false
        aiPhotoValueList.getOrNull(indexData)?.isNeedFake = false

        // Shows progress on the main thread. For index 0 of 3 photos, the tip reads 1/3.
        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
            setCurrentItemTip(
                aiPhotoValueList = aiPhotoValueList,
                tip = "翻拍识别:${index + 1}/${httpUrls.size}",
                detectStatus = 3
            )
        }
    }

    /**
     * Suspends until the SDK calls back. A failure is logged and resumes with false, so the photo
     * counts as not fake.
     */
    private suspend fun fakeDetectImage(httpUrl: String): AiImageInfo<Boolean> =
        suspendCancellableCoroutine { continuation ->
            requestAiBefore(3)
            XwAiSdk.getInstance().offlineFakePhoto(httpUrl, object : HttpRequestCallback<Boolean> {
                override fun onFailure(e: AIException) {
                    addLog(
                        groupId, mapOf(
                            "errorMsg" to e.errorMessage,
                            "httpUrl" to httpUrl
                        ).toString(), "翻拍识别失败", "aiscenephoto"
                    )
                    continuation.resume(AiImageInfo(httpUrl, false, exception = e))
                }

                override fun onResponse(isFake: Boolean) {
                    continuation.resume(AiImageInfo(httpUrl, isFake, exception = null))
                }
            })
        }

    /**
     * Closes the progress dialog and passes the list on as it stands, so the chain goes on after
     * an error.
     */
    override fun requestException(e: Exception) {
        if (e == null) return
        dismissProgressDialog()
        if (e is AIException) {
        }

        doNext(aiPhotoValueList as T)
    }

    /**
     * Stops the detection coroutine and any next request in the chain.
     */
    override fun cancel() {
        lifecycleScopeLaunch?.cancel()
        next?.cancel()
    }
}
