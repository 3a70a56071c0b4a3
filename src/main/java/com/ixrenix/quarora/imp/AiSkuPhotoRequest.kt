/*
 * Runs SKU detection on one photo value as one step in a chain of AI photo requests. doRequest
 * stores the value and the control bean, shows progress and starts the SDK call on the IO
 * dispatcher. A successful response moves to the main dispatcher, where doSkuResult writes the
 * rewritten result and may open a review screen before passing the value to doNext. Failures go to
 * requestException, which shows a tip or a retry dialog chosen by error code and offline mode. The
 * cancelled flag, set by cancel, makes late callbacks do nothing.
 */
package com.ixrenix.quarora.imp

import android.content.Intent

import com.ixrenix.quarora.aiphoto.remote.AIDetectRequestHelper
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiPhotoRequest
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.form.model.AIPhotoBean
import com.ixrenix.quarora.widget.AITipDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import net.dalrezo.aidetect.ui.ReviewActivity

/**
 * sku识别处理请求
 */
@Suppress("UNCHECKED_CAST")
class AiSkuPhotoRequest<T> : AiPhotoRequest<T>() {

    private var aiPhotoBean: AIPhotoBean? = null
    private var aiPhotoValue: AIPhotoValue? = null
    /**
     * Holds the IO launch so cancel can stop it; it stays null when getActivity returns null.
     */
    private var lifecycleScopeLaunch: Job? = null
    /**
     * Volatile because cancel writes it and SDK callbacks read it, possibly on other threads.
     */
    @Volatile
    private var cancelled = false

    override fun doRequest(param: T) {
        // Reset on every call so that a retry from the failure dialog can deliver results again
        // after an earlier cancel.
        cancelled = false
        // Unchecked casts: a param that is not an AIPhotoValue, or a control bean that is not an
        // AIPhotoBean, throws ClassCastException here.
        aiPhotoValue = param as AIPhotoValue
        aiPhotoBean = getControlBean() as AIPhotoBean
        //显示提示框
        showProgressDialog("SKU识别中，请稍候")
        //更新item提示
        setCurrentItemTip(aiPhotoValue as T, "SKU识别", 4)
        skuDetect()
    }

    private fun skuDetect() {
        // The anonymous callback's own this would be the callback object, so the request is
        // captured under this name.
        val request = this
        lifecycleScopeLaunch = getActivity()?.lifecycleScopeLaunch(Dispatchers.IO) {
            // detectType is forced non-null, so a missing bean throws inside the coroutine before
            // the SDK is called.
            XwAiSdk.getInstance().skuDetect(aiPhotoBean?.pricedetect, getDetectType(aiPhotoBean!!.detectType), aiPhotoValue?.httpUrl, aiPhotoValue?.identityId, object : HttpRequestCallback<String> {
                override fun onResponse(skuResult: String?) {
                    getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
                        // Checked on the main dispatcher, so a cancel that lands between the
                        // response and this dispatch still suppresses the result.
                        if (!request.cancelled) {
                            request.dismissProgressDialog()
                            request.doSkuResult(skuResult)
                        }
                    }
                }

                override fun onFailure(e: AIException) {
                    if (!request.cancelled) request.requestException(e)
                }
            })
        }
    }

    /**
     * sku 识别结果
     */
    internal fun doSkuResult(skuResult: String?) {
        // skuResult is forced non-null, so a null response throws here instead of advancing the
        // chain.
        aiPhotoValue?.detectResult = AIDetectRequestHelper.modifyAIDetectResult(skuResult!!, aiPhotoBean?.rule, isPriceDetect(), aiPhotoValue!!.identityId, "", "", aiPhotoValue?.waterMark?.waterMarkDes, aiPhotoValue!!.isFake)
        setCurrentItemTip(aiPhotoValue as T, "已识别", 4)
        if (isHtmlOpenType()) {
            val intent = Intent(getActivity(), ReviewActivity::class.java).apply {
                putExtra("result", aiPhotoValue?.detectResult)
            }
            getActivity()?.startActivity(intent)
            // The chain goes on only when the review screen calls back; a null bean keeps the
            // qualification fields unchanged.
            ReviewActivity.setCallback { bean ->
                if (bean != null) {
                    aiPhotoValue?.isQualified = bean.isResult
                    aiPhotoValue?.unqualifiedReason = bean.reason
                }
                doNext(aiPhotoValue as T)
            }
        } else {
            doNext(aiPhotoValue as T)
        }
    }

    override fun requestException(e: Exception) {
        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
            dismissProgressDialog()
            // Error code 10002 gets status 7 and no retry; every other failure gets status 8.
            if (e is AIException && e.errorCode == 10002) {
                if (isNonBlockingTips()) {
                    setCurrentItemTip(aiPhotoValue as T, "等待识别", 7)
                } else {
                    AITipDialog.showInfo(getActivity()!!, "识别等待中，请稍后查看")
                    refreshThumbView(aiPhotoValue as T, 7)
                }
            } else if (isOfflineDetect()) {
                if (isNonBlockingTips()) {
                    setCurrentItemTip(aiPhotoValue as T, "待识别", 8)
                } else {
                    // Positive reruns the whole request, resetting cancelled and showing progress
                    // again. Negative only refreshes the thumbnail. Neither choice calls doNext.
                    AITipDialog.showAskRetry(getActivity()!!, "提示", "SKU识别失败，请点击重试(取消则提交后识别)") {
                        if (it == AITipDialog.ButtonType.POSITIVE) {
                            doRequest(aiPhotoValue as T)
                        } else if (it == AITipDialog.ButtonType.NEGATIVE) {
                            refreshThumbView(aiPhotoValue as T, 8)
                        }
                    }
                }
            } else {
                if (isNonBlockingTips()) {
                    setCurrentItemTip(aiPhotoValue as T, "待识别", 8)
                } else {
                    AITipDialog.showAskRetry(getActivity()!!, "提示", "SKU识别失败,是否重试？") {
                        if (it == AITipDialog.ButtonType.POSITIVE) {
                            doRequest(aiPhotoValue as T)
                        } else if (it == AITipDialog.ButtonType.NEGATIVE) {
                            refreshThumbView(aiPhotoValue as T, 8)
                        }
                    }
                }
            }
        }
    }

    /**
     * @param detectType 网络返回的类型，转换成sdk对应的类型
     */
    private fun getDetectType(detectType: String): String {
        // For example, "2" maps to "freezer"; any other code gives "".
        when (detectType) {
            "1" -> return "shelf"
            "2" -> return "freezer"
            "3" -> return "waterheap"
            "4" -> return "shophead"
        }
        return ""
    }

    override fun cancel() {
        //取消SKU识别任务
        cancelled = true
        // The flag is set before the job is cancelled, so callbacks already in flight see it.
        lifecycleScopeLaunch?.cancel()
        //取消后续请求
        next?.cancel()
    }
}
