/*
 * A pipeline step that checks one AIPhotoValue for being a re-photographed picture before passing
 * it on. doRequest shows a progress dialog and starts fakeDetect on an IO coroutine tied to the
 * activity's lifecycle. When isNeedFake is set, XwAiSdk.fakePhoto checks httpUrl, and the result
 * is handled on the main thread by doFakeResult. Otherwise the value goes straight to doNext. A
 * fake result asks the user whether to keep the photo, SDK failures still forward the value, and
 * cancel stops the detection job and the next step.
 */
package com.ixrenix.quarora.imp

import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiPhotoRequest
import com.ixrenix.quarora.bean.AIPhotoValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback

class AiFakePhotoRequest<T> : AiPhotoRequest<T>() {

    private var aiPhotoValue: AIPhotoValue? = null

    /**
     * Holds only the outer IO launch, so cancel() stops detection but not the Main-thread launches
     * started from its callbacks.
     */
    private var lifecycleScopeLaunch: Job? = null

    override fun doRequest(param: T) {
        aiPhotoValue = param as AIPhotoValue

        showProgressDialog("翻拍识别中，请稍候")
        setCurrentItemTip(param,"翻拍识别",3)
        fakeDetect()
    }

    private fun fakeDetect() {
        // If getActivity() returns null nothing runs, the dialog stays shown and this job stays
        // null.
        lifecycleScopeLaunch = getActivity()?.lifecycleScopeLaunch(Dispatchers.IO){
            //判断是否需要翻拍识别
            if (aiPhotoValue?.isNeedFake == true) {
                XwAiSdk.getInstance().fakePhoto(aiPhotoValue?.httpUrl,object : HttpRequestCallback<Boolean>{
                    override fun onResponse(isFake: Boolean) {
                        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main){
                            dismissProgressDialog()
                            doFakeResult(isFake)
                        }
                    }

                    override fun onFailure(e: AIException) {
                        requestException(e)
                    }
                })
            }else {
                getActivity()?.lifecycleScopeLaunch(Dispatchers.Main){
                    dismissProgressDialog()
                    doNext(aiPhotoValue as T)
                }
            }
        }
    }

    /**
     * Clearing isNeedFake means a later pass over the same value skips detection.
     */
    internal fun doFakeResult(isFake:Boolean) {
        aiPhotoValue?.isFake = isFake
        aiPhotoValue?.isNeedFake = false
        if (isFake) {
            getActivity()?.let {
                // Positive continues the pipeline and negative removes the thumbnail. Any other
                // button type does neither, so the step ends there.
                TipDialog.showAsk(it, "疑似翻拍照片，是否使用？"){ val buttonType = this
                    if (buttonType == TipDialog.ButtonType.POSITIVE) {
                        doNext(aiPhotoValue as T)
                    } else if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                        deleteThumbView(aiPhotoValue as T)
                    }
                }
            }
        } else {
            doNext(aiPhotoValue as T)
        }
    }

    /**
     * Whatever the exception type, the dialog closes and the photo is forwarded unchanged.
     */
    override fun requestException(e: Exception) {
        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main){
            dismissProgressDialog()
            if (e is AIException) {
                doNext(aiPhotoValue as T)
            }else {
                doNext(aiPhotoValue as T)
            }
        }
    }

    override fun cancel() {
        lifecycleScopeLaunch?.cancel()
        next?.cancel()
    }
}
