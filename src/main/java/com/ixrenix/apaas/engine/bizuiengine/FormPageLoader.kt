/*
 * Makes sure a page's UI protocol is present locally and reports the result through a Status
 * callback. A local hit calls back Success at once. Otherwise a progress dialog covers a UIForm
 * download, and a failure leads to a kick-out, an error tip ending in Back, or a retry prompt.
 * load labels the dismiss button Back, and loadNoReturn labels it Cancel.
 */
package com.ixrenix.apaas.engine.bizuiengine

import android.app.Activity

import com.ixrenix.apaas.engine.bizuiengine.action.kickout.KickOutExecutor
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

object FormPageLoader {
    enum class Status {
        None,
        Success,
        Back
    }

    fun load(activity: Activity, pageCode: String, callback: (Status) -> Unit) {
        load(activity, pageCode, true, callback)
    }

    fun loadNoReturn(activity: Activity, pageCode: String, callback: (Status) -> Unit) {
        load(activity, pageCode, false, callback)
    }

    private fun load(
        activity: Activity,
        pageCode: String,
        isAlertBack: Boolean,
        callback: (Status) -> Unit
    ) {
        if (UIForm.checkLocalUiProtocolExist(pageCode)) {
            callback(Status.Success)
            return
        }

        ProgressDialog.Continue.open(activity, "表单信息加载中...")
        UIForm.loadUiProtocol(pageCode) { error ->
            ProgressDialog.Continue.close(if (error == null) 500L else 0L)
            if (error == null) {
                callback(Status.Success)
                return@loadUiProtocol
            }

            if (error is BizHttpBusinessException) {
                // An errorType of "401" hands off to KickOutExecutor and never invokes the
                // callback. Any other business error shows its translated errorCode and calls back
                // Back when the tip is dismissed.
                when (error.errorType) {
                    "401" -> KickOutExecutor.execute(
                        activity, error.errorCode
                    )
                    else -> TipDialog.showTip(
                        activity,
                        translate("提示"),
                        translate(error.errorCode),
                        if (isAlertBack) translate("返回") else translate(
                            "取消"
                        )) {
                        callback(Status.Back)
                    }
                }

            } else {
                TipDialog.showTip(activity, translate("提示"), translate("获取表单失败，重新加载？"),
                    translate("再试一次"), if (isAlertBack) translate("返回") else translate("取消")) {
                    // Positive (retry) restarts the whole load, local check and progress dialog
                    // included, with the same callback. Negative calls back Back, and any other
                    // button type calls nothing.
                    if (this == TipDialog.ButtonType.POSITIVE) {
                        load(activity, pageCode, isAlertBack, callback)
                    } else if (this == TipDialog.ButtonType.NEGATIVE) {
                        callback(Status.Back)
                    }
                }
            }
        }
    }
}
