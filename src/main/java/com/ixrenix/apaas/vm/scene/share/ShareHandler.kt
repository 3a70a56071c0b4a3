/*
 * Runs a share action for a form page. It picks the control named by the action's provider, or by
 * its ctrlCode when provider is empty, then opens ShareDialogActivity with text, an image file
 * path or a freshly captured bitmap saved as a JPEG. Text is handed over at once, while image
 * files and captures are prepared in a main-thread coroutine behind a progress dialog. The dialog
 * reports back through a ResultReceiver, and a one-shot finish callback then runs the configured
 * handler event on success and notifies the pending AsyncActionResult.
 */
package com.ixrenix.apaas.vm.scene.share

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.widget.Toast

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.vm.protocol.ShareImgFileProtocol
import com.ixrenix.apaas.vm.protocol.toBitmap
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.vm.viewmodel.FormDynamicTextViewModel
import com.ixrenix.apaas.vm.viewmodel.FormTextInputAreaViewModel
import com.ixrenix.apaas.vm.viewmodel.FormTextInputViewModel
import com.ixrenix.apaas.vm.viewmodel.FormTextViewModel
import com.ixrenix.apaas.widget.activity.BasicActivity

import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles share actions; exceHandler expects a ShareBean and throws a ClassCastException for any
 * other bean.
 */
class ShareHandler : ActionHandler() {

    /**
     * Lets fetchShareText use null to mean "not a text control", while an empty string still means
     * a text control with no value.
     */
    private data class ShareTextContent(val text: String)

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as ShareBean
        /**
         * Returned while sharing is in progress and completed only through finishAction, so the
         * caller waits until the dialog reports or the coroutine fails.
         */
        val result = AsyncActionResult()
        val basicActivity = activity as? BasicActivity
        val isFinish = AtomicBoolean(false)  // 重复通知标记

        /**
         * Acts at most once, however often the receiver or the error path call it. A true flag
         * runs the handler event first; in both cases the result is notified with true, so a
         * failure only skips the handler event.
         */
        val finishAction: (Boolean) -> Unit = { flag: Boolean ->
            if (isFinish.compareAndSet(false, true)) {
                if (flag) {
                    executeHandlerEvent(formPage, actionBean)
                }
                result.nofityResult(true)
            }
        }

        // 分享结果接收 ResultReceiver
        val shareResultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            // Runs on the main thread because the receiver was built with a main-looper Handler.
            // Any other code, for example 0, finishes without the handler event.
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                // resultCode 为 1 时视为分享成功
                val finish = resultCode == 1
                finishAction(finish)
            }
        }

        val providerViewModel = findProviderViewModel(formPage, actionBean)
        /**
         * Provider wins and ctrlCode is the fallback; an empty code or "__page" means the whole
         * page.
         */
        val providerCode = actionBean.provider.ifEmpty { actionBean.ctrlCode }
        /**
         * A named control that is missing, or whose first match is not a FormControlViewModel,
         * ends the action at once with a YES result, and the AsyncActionResult is never used.
         */
        if (providerCode.isNotEmpty() && providerCode != "__page" && providerViewModel == null) {
            Toast.makeText(activity, "未找到分享控件", Toast.LENGTH_SHORT).show()
            return ActionResult(type = ActionResult.Type.YES)
        }

        /**
         * Non-null only for the plain text and text input controls; dynamic text and every other
         * type fall through to the image paths.
         */
        val text = providerViewModel?.let { fetchShareText(it) }
        if (text != null) {
            // An empty or whitespace-only value, including a null value mapped to empty, is not
            // shared.
            if (text.text.isBlank()) {
                Toast.makeText(activity, "分享内容为空", Toast.LENGTH_SHORT).show()
                return ActionResult(type = ActionResult.Type.YES)
            }
            val intent = Intent(activity, ShareDialogActivity::class.java)
            intent.putExtra("shareText", text.text)
            intent.putExtra("shareResultReceiver", shareResultReceiver)
            putShareConfiguration(intent, formPage, actionBean)
            activity.startActivity(intent)
            // Stays pending until ShareDialogActivity sends a result to the receiver.
            return result
        }

        /**
         * A found control that neither supplies an image file nor renders shareable content cannot
         * be shared; a null providerViewModel, meaning a page capture, passes this check.
         */
        if (providerViewModel != null && providerViewModel !is ShareImgFileProtocol && providerViewModel !is ShareContentProviderProtocol) {
            Toast.makeText(activity, "该控件暂不支持分享", Toast.LENGTH_SHORT).show()
            return ActionResult(type = ActionResult.Type.YES)
        }

        basicActivity?.openProgress("正在生成截图，请稍候...")

        /**
         * A fresh scope per call on the main dispatcher, so startActivity and the fail hint run on
         * the UI thread; only saveTempImage is moved off it.
         */
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        scope.launch {
            try {
                // Image-file controls take priority over capture; a missing file finishes with
                // false and shows no hint.
                if (isShareImgFile(formPage, actionBean)) {
                    val imgFile = fetchShareImgFile(formPage, actionBean)
                    if (imgFile != null && imgFile.exists()) {
                        val intent = Intent(activity, ShareDialogActivity::class.java)
                        intent.putExtra("imagePath", imgFile.absolutePath)
                        intent.putExtra("shareResultReceiver", shareResultReceiver)
                        putShareConfiguration(intent, formPage, actionBean)
                        activity.startActivity(intent)
                    } else {
                        finishAction(false)
                    }
                } else {
                    // Null when there is no root view model or the control lacks
                    // ShareContentProviderProtocol, which also finishes quietly.
                    val captureBitmap = getWebViewCapturePicture(formPage, actionBean)
                    if (captureBitmap == null) {
                        finishAction(false)
                    } else {
                        // JPEG writing runs on the Default dispatcher, then execution resumes on
                        // Main for startActivity.
                        val pathName = withContext(Dispatchers.Default) {
                            saveTempImage(captureBitmap)
                        }
                        // A zero-length file throws IllegalStateException, which the catch turns
                        // into a fail hint and a false finish.
                        check(File(pathName).length() > 0L)
                        val intent = Intent(activity, ShareDialogActivity::class.java)
                        intent.putExtra("imagePath", pathName)
                        intent.putExtra("shareResultReceiver", shareResultReceiver)
                        putShareConfiguration(intent, formPage, actionBean)
                        activity.startActivity(intent)
                    }
                }
            } catch (e: Exception) {
                // Any exception from lookup, capture or saving lands here; finishAction(false)
                // still notifies the result so the action does not stay pending.
                showFailHint(activity, formPage, actionBean, e)
                finishAction(false)
            } finally {
                // Runs on every path, including right after startActivity, so the progress dialog
                // closes before the share dialog reports.
                basicActivity?.closeProgress()
            }
        }

        return result
    }

    private fun fetchShareText(viewModel: FormControlViewModel): ShareTextContent? {
        return when (viewModel) {
            is FormDynamicTextViewModel -> {
                null
            }
            is FormTextInputAreaViewModel,
            is FormTextInputViewModel,
            is FormTextViewModel -> {
                // The three matched types are cast directly, so each must implement
                // SimpleValueProtocol or this throws.
                val protocol = viewModel as SimpleValueProtocol
                val value = protocol.fetchValue(null) ?: ""
                ShareTextContent(value)
            }
            else -> null
        }
    }

    /**
     * Returns the first body view model whose code matches; if that first match is not a
     * FormControlViewModel the result is null.
     */
    private fun findProviderViewModel(formPage: FormPage2, actionBean: ShareBean): FormControlViewModel? {
        val providerCode = actionBean.provider.ifEmpty { actionBean.ctrlCode }
        if (providerCode.isEmpty() || providerCode == "__page") {
            return null
        }
        val list = formPage.uiSet.allBodyViewModels
        return list.find {
            it.code == providerCode
        } as? FormControlViewModel
    }

    /**
     * Plain strings come back unchanged, for example "Monthly report". Expressions are evaluated
     * against uiFlyCodePage; a null result trips the !! and, like any parse error, yields an empty
     * string, so a bad expression never aborts the share.
     */
    private fun resolveCardProperty(formPage: FormPage2, raw: String): String {
        if (raw.isEmpty() || !LogicExpressionParser.isLogicExpression(raw)) return raw
        return try {
            LogicExpressionParser.parser2(formPage.uiFlyCodePage, raw)!!
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The three card extras are always present, possibly empty, while the wecom extras are added
     * only when wecomKeys is set.
     */
    private fun putShareConfiguration(
        intent: Intent,
        formPage: FormPage2,
        actionBean: ShareBean
    ) {
        intent.putExtra("shareTitle", resolveCardProperty(formPage, actionBean.title))
        intent.putExtra("shareDescription", resolveCardProperty(formPage, actionBean.description))
        intent.putExtra("shareIcon", resolveCardProperty(formPage, actionBean.icon))
        val wecomKeys = actionBean.wecomKeys
        if (wecomKeys != null) {
            intent.putExtra("wecomCorpId", wecomKeys.corpid)
            intent.putExtra("wecomAgentid", wecomKeys.agentid)
            intent.putExtra("wecomScheme", wecomKeys.scheme)
        }
    }

    /**
     * Called only from finishAction(true); a fresh EventContext carries just the handler id into
     * the page's event pipeline.
     */
    private fun executeHandlerEvent(formPage: FormPage2, actionBean: ShareBean) {
        if (actionBean.handler.isNotEmpty()) {
            val eventContext = EventContext()
            eventContext.handlerID = actionBean.handler
            formPage.executeEvent(eventContext, null)
        }
    }

    private suspend fun getWebViewCapturePicture(
        formPage: FormPage2,
        actionBean: ShareBean,
    ): Bitmap? {
        // "__page", or no code at all, captures the whole page. Otherwise provider is looked up
        // first and ctrlCode only when provider is empty.
        if ("__page" == actionBean.provider.ifEmpty { actionBean.ctrlCode }) {
            return getPageScreenShot(formPage)
        }
        // With both codes empty the check above compares "" with "__page" and fails, so this line
        // sends that case to a full-page capture.
        if (actionBean.ctrlCode.isNullOrEmpty() && actionBean.provider.isNullOrEmpty()) {
            return getPageScreenShot(formPage)
        }
        var viewModel: FormViewModel? = null
        for (item in formPage.uiSet.allBodyViewModels) {
            if (item.code == actionBean.provider.ifEmpty { actionBean.ctrlCode }) {
                viewModel = item
                break
            }
        }
        // Second pass matches provider alone when the combined code found nothing.
        if (viewModel == null) {
            for (item in formPage.uiSet.allBodyViewModels) {
                if (item.code == actionBean.provider) {
                    viewModel = item
                    break
                }
            }
        }
        // Controls without ShareContentProviderProtocol yield null, which the caller treats as a
        // quiet failure.
        return (viewModel as? ShareContentProviderProtocol)?.fetchShareContent()
    }

    private suspend fun getPageScreenShot(formPage: FormPage2): Bitmap? {
        val rootViewModel = formPage.uiSet.rootViewModel ?: return null
        return rootViewModel.toBitmap()
    }

    /**
     * Same lookup as getWebViewCapturePicture; with both codes empty it returns false, sending the
     * page down the capture path.
     */
    private fun isShareImgFile(formPage: FormPage2, actionBean: ShareBean): Boolean {
        if (actionBean.ctrlCode.isNullOrEmpty() && actionBean.provider.isNullOrEmpty()) {
            return false
        }
        var viewModel: FormViewModel? = null
        for (item in formPage.uiSet.allBodyViewModels) {
            if (item.code == actionBean.provider.ifEmpty { actionBean.ctrlCode }) {
                viewModel = item
                break
            }
        }
        if (viewModel == null) {
            for (item in formPage.uiSet.allBodyViewModels) {
                if (item.code == actionBean.provider) {
                    viewModel = item
                    break
                }
            }
        }
        return viewModel is ShareImgFileProtocol
    }

    /**
     * Called only after isShareImgFile returned true, so this lookup finds the same view model; a
     * null file is handled by the caller.
     */
    private fun fetchShareImgFile(formPage: FormPage2, actionBean: ShareBean): File? {
        if (actionBean.ctrlCode.isNullOrEmpty() && actionBean.provider.isNullOrEmpty()) {
            return null
        }
        var viewModel: FormViewModel? = null
        for (item in formPage.uiSet.allBodyViewModels) {
            if (item.code == actionBean.provider.ifEmpty { actionBean.ctrlCode }) {
                viewModel = item
                break
            }
        }
        if (viewModel == null) {
            for (item in formPage.uiSet.allBodyViewModels) {
                if (item.code == actionBean.provider) {
                    viewModel = item
                    break
                }
            }
        }
        return (viewModel as? ShareImgFileProtocol)?.fetchShareFile()
    }

    /**
     * Each call writes a new UUID-named .jpg under PathConstant.IMAGEPATH, so shares do not
     * collide on a file name; the file is not deleted here. The path is returned even if nothing
     * was written, which is why the caller checks the file length.
     */
    internal fun saveTempImage(bitmap: Bitmap): String {
        val pathName =
            appendPathComponet(
                PathConstant.IMAGEPATH,
                UUID.randomUUID().toString() + ".jpg"
            )
        PhotoUtils.saveBitmap2file(bitmap, pathName)
        return pathName
    }

}
