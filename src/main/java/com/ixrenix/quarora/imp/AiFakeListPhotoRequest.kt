/*
 * Runs a recapture check on a list of photos as one step of a chained request, then hands the same
 * list to the next step. doRequest stores the list and starts fakeDetect, which sends the URLs of
 * items still needing the check through fakeDetectImages; each result is written back onto its
 * item by setUploadData. If any item is then flagged fake, a dialog lets the user keep or drop
 * those photos before doNext runs. aiPhotoValueList is shared state set by doRequest, so the other
 * methods rely on doRequest having run first.
 */
package com.ixrenix.quarora.imp

import android.app.Activity
import android.util.Log

import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiSpliceRequest
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.data.AiImageInfo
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

class AiFakeListPhotoRequest<T> : AiSpliceRequest<T>() {
    /**
     * Holds the job started by fakeDetect so that cancel can stop the detection work.
     */
    private var lifecycleScopeLaunch: Job? = null
    lateinit var aiPhotoValueList: MutableList<AIPhotoValue>

    override fun doRequest(param: T) {
        // Unchecked cast: param must be a MutableList of AIPhotoValue, and this same instance is
        // edited in place and later passed to doNext.
        aiPhotoValueList = param as MutableList<AIPhotoValue>
        setCurrentItemTip(aiPhotoValueList, "翻拍识别", 3)
        fakeDetect()
    }

    private fun fakeDetect() {
        lifecycleScopeLaunch = getActivity()?.lifecycleScopeLaunch(Dispatchers.IO) {
            // Only items with isNeedFake set are checked; setUploadData clears that flag once an
            // item has a result.
            val photoUrlList = aiPhotoValueList.filter { it.isNeedFake }.map { it.httpUrl }
            //不需要翻拍识别的情况，直接结束
            if (photoUrlList.isEmpty()) {
                doNext(aiPhotoValueList as T)
                return@lifecycleScopeLaunch
            }
            fakeDetectImages(photoUrlList, this)
            //如果存在疑似翻拍的照片，弹出提示
            val fakeIndexes: MutableList<Int> = arrayListOf()
            // Positions are stored 1-based for the user message; fake items at indexes 0 and 2
            // give "1, 3" after joinToString.
            aiPhotoValueList.forEachIndexed { index, aiPhotoValue ->
                if (aiPhotoValue.isFake) {
                    fakeIndexes.add(index + 1)
                }
            }
            if (fakeIndexes.isEmpty()) {
                doNext(aiPhotoValueList as T)
            } else {
                val fakeString: String = fakeIndexes.joinToString()
                // The dialog is shown from a coroutine on Dispatchers.Main.
                getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
                    val msg =
                        "第" + fakeString + " 张疑似翻拍照片，是否保留？"
                    AITipDialog.showAsk(
                        this@AiFakeListPhotoRequest.getActivity() as Activity, "提示", msg
                    ) {
                        if (it == AITipDialog.ButtonType.POSITIVE) {
                            doNext(aiPhotoValueList as T)
                        } else if (it == AITipDialog.ButtonType.NEGATIVE) {
                            // When every item is fake, deleteThumbView is called with the list's
                            // hash code instead of removing items, and doNext is not called on
                            // this path.
                            if (fakeIndexes.size == aiPhotoValueList.size) {
                                deleteThumbView(aiPhotoValueList.hashCode(), 3)
                            } else {
                                // Removing through the iterator avoids a
                                // ConcurrentModificationException while walking the list.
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
     * 多图翻拍检测
     * @param httpUrls 图片地址列表
     * @return 检测结果列表
     */
    suspend fun fakeDetectImages(
        httpUrls: List<String>,
        coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    ): List<AiImageInfo<Boolean>> {
        val list: MutableList<AiImageInfo<Boolean>> = mutableListOf()
        // Each URL gets its own async in the given scope, but it is awaited before the next
        // starts, so checks run one at a time and list holds results in input order.
        httpUrls.forEachIndexed { index, httpUrl ->
            val def = coroutineScope.async {
                val result: AiImageInfo<Boolean> = fakeDetectImage(httpUrl)
                Log.e(
                    "jbjb",
                    "翻拍识别照片:${httpUrl} 翻拍识别进度:${index + 1}/${httpUrls.size} 识别结果:${result.result} [${
                        Thread.currentThread().name
                    }]"
                )
                setUploadData(httpUrl, result.result, index, httpUrls)
                list.add(result)
            }
            def.await()
        }
        return list
    }

    fun setUploadData(
        url: String, isFake: Boolean?, index: Int, httpUrls: List<String>
    ) {
        // Matches the item by URL; a missing URL gives index -1, getOrNull returns null and
        // nothing is updated, and with duplicate URLs only the first match changes.
        val indexOf = aiPhotoValueList.map { it.httpUrl }.indexOf(url)
        val aiPhotoValue = aiPhotoValueList.getOrNull(indexOf)
        // A null result is stored as not fake.
        aiPhotoValue?.isFake = isFake ?: false
        aiPhotoValueList.getOrNull(indexOf)?.isNeedFake = false
        // Progress text is set on the main thread; index 1 of 3 URLs shows 2/3.
        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
            setCurrentItemTip(aiPhotoValueList, "翻拍识别:${index + 1}/${httpUrls.size}", 3)
        }
    }

    /**
     *
     * 单个图片翻拍检测
     * @param  httpUrl 图片地址
     * @return 翻拍识别结果
     */
    suspend fun fakeDetectImage(httpUrl: String): AiImageInfo<Boolean>{
        // Turns the SDK callback into a suspend result; a failure is logged and resumed as false
        // with the exception, so the check never throws and the photo counts as not fake.
        return suspendCancellableCoroutine { coroutine ->
            requestAiBefore(3)
            XwAiSdk.getInstance()
                .fakePhoto(httpUrl, object : HttpRequestCallback<Boolean> {
                    override fun onResponse(result: Boolean) {
                        coroutine.resume(AiImageInfo(httpUrl, result, null))
                    }

                    override fun onFailure(e: AIException) {
                        //上报日志
                        var param: Map<String, String> = mapOf(
                            "errorMsg" to e.errorMessage,
                            "httpUrl" to httpUrl
                        )
                        addLog(groupId,param.toString(), "翻拍识别失败", "aisplicephoto")
                        coroutine.resume(AiImageInfo(httpUrl, false, e))
                    }
                })
        }
    }

    /**
     * Any exception ends this step by passing the current list to doNext, so the chain still
     * continues.
     */
    override fun requestException(e: Exception) {
        if (e != null) {
            if (e is AIException) {
            }
            doNext(aiPhotoValueList as T)
        }
    }

    /**
     * Stops this step's job first, then cancels the next request in the chain.
     */
    override fun cancel() {
        lifecycleScopeLaunch?.cancel()
        next?.cancel()
    }
}
