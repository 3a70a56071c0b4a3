/*
 * Turns a failed action's exception into a user-facing tip, reports it as an alert probe and shows
 * it in a dialog. showInfo chooses the text and gathers page, event and action context.
 * showException adds the exception details to that context and shows the dialog. When the event
 * allows network retry and the failure counts as a network error, the dialog offers a retry that
 * re-runs the whole event.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.exception.CancelException
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.AlertProbe
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog

private val netErrorTip = "检查到当前网络环境不稳定，请重试"

//展示行为执行异常信息
internal fun ActionHandler.showInfo(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean, exception: Exception) {
    // Cancellation is silent: no tip, no probe, no dialog.
    if (exception is CancelException) return
    // The default text prefers failHint, then desc with a failure suffix, then a generic message;
    // the exception checks below may replace it.
    var show = if (actionBean.failHint.isNotEmpty()) {
        actionBean.failHint
    } else if (actionBean.desc.isNotEmpty()) {
        actionBean.desc + "执行失败"
    } else {
        "事件行为执行失败"
    }
    // For business HTTP errors the error code itself becomes the shown text.
    if (exception is BizHttpBusinessException) {
        show = exception.errorCode
    } else if (exception is OSSCommonException || exception is BizHttpException) {
        show = netErrorTip
    } else if (exception is UIFlyCodeBusinessException) {
        val activeMessage = exception.activeMessage
        if (activeMessage != null && activeMessage.isNotEmpty()) {
            // Any listed code in the message maps to the network tip; otherwise the raw message is
            // shown, and a null or empty one keeps the default text.
            if (activeMessage.contains("800001") || activeMessage.contains("800002") || activeMessage.contains("800003")
                || activeMessage.contains("800006") || activeMessage.contains("801001") || activeMessage.contains("801002")
                || activeMessage.contains("801003") || activeMessage.contains("899999") || activeMessage.contains("803000")
            ) {
                show = netErrorTip
            } else {
                show = activeMessage
            }
        }
    }

    val eventBean = eventContext.eventBean
    // Retry is offered only when the event sets netRetry to "1" and the chosen text is the network
    // tip.
    val isNetworkExp = eventBean?.netRetry == "1" && show == netErrorTip

    // Page group info is merged with the event and action codes and names; if the group info is
    // null, the map is empty and none of these keys are added.
    val info = formPage.pageProbeManager.groupInfo?.toMap()?.run {
        val contextInfo = toMutableMap()
        val eventCode = "eventcode" to (eventContext.eventBean?.code ?: "")
        val eventDesc = "eventname" to (eventContext.eventBean?.desc ?: "")
        val actionCode = "actioncode" to actionBean.code
        val actionDesc = "actionname" to actionBean.desc
        contextInfo.putAll(mutableMapOf<String, String>(eventCode, eventDesc, actionCode, actionDesc))
        contextInfo
    } ?: let {
        mapOf()
    }
    FlyEye.sendProbeAsync {
        AlertProbe(show, exception, info)
    }

    showException(activity, isNetworkExp, exception, show, info) {
        val probeInfo = mutableMapOf<String, String>()
        probeInfo["eventcode"] = eventContext.eventBean?.code ?: ""
        probeInfo["eventname"] = eventContext.eventBean?.desc ?: ""
        formPage.pageProbeManager.sendCustomProbe("网络异常重试",probeInfo)
        // Retry re-runs the whole event with the same context, not just the failed action.
        formPage.eventHandler.executeEvent(
            eventContext, object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    probeInfo["result"] = result.toString()
                }
            }
        )
    }

}


private fun showException(activity: Activity,retryable: Boolean, exp: Exception, content: String,contextInfo: Map<String, String>,retryHandler: () -> Unit) {
    if (activity.isFinishing || activity.isDestroyed) return
    var message = content
    for ((key, value) in contextInfo) {
        // Page code and name are left out of the detail text; every other context entry becomes a
        // "key: value" line.
        if (key == "pagecode" || key == "pagename")
            continue
        message += "\n${key}: $value"
    }
    message += "\nException: ${exp.javaClass.simpleName}"
    if (!exp.message.isNullOrEmpty()){
        message += "\nMessage: ${exp.message}"
    }
    try {
        // Throwable.toString() is the class name, ": " and the localized message, so stripping
        // that prefix leaves the localized message. It is added as Detail only when it differs
        // from getMessage(). With a null message, toString() is the bare class name, removeRange
        // throws, and the catch swallows it.
        val stackMessage = exp.toString().removeRange(0,(exp.javaClass.name + ": ").length).toString()
        if (!exp.message.isNullOrEmpty() && stackMessage != exp.message){
            message += "\nDetail: ${stackMessage}"
        }
    }catch (ignored:Exception){

    }
    val cause = exp.cause
    if (cause != null){
        message += "\nCause: ${cause.javaClass.simpleName}"
        if (!cause.message.isNullOrEmpty()) {
            message += "\nCauseMessage: ${cause.message}"
        }
    }
    // The dialog body shows only the short text; the full message sits behind the details button.
    // With autoDismiss(false) the details button leaves the dialog open, so close and retry
    // dismiss it themselves.
    val dialog =
        MaterialDialog.Builder(activity)
            .title(translate("提示"))
            .content(content)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .neutralText(translate("详细信息"))
            .onNeutral { dialog, _ ->
                TipDialog.showInfo(activity, message)
            }
            .positiveText(translate("关闭"))
            .onPositive { dialog, _ ->
                dialog.dismiss()
            }

    if (retryable) {
        dialog
            .negativeText(translate("重试"))
            .onNegative { dialog, _ ->
                dialog.dismiss()
                retryHandler()
            }
    }
    dialog.build()
    if (!activity.isFinishing && !activity.isDestroyed) {
        dialog.show()
    }
}
