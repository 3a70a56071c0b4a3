/*
 * Shows the first entry of a result's __dataprocessresult list to the user. Its message template
 * is filled with the success and failure counts taken from params. A warning type is shown as a
 * dialog that stays open on outside touches. Any other type is shown as a short toast.
 */
package com.ixrenix.apaas.engine.form.handler

import android.app.Activity
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.utils.translate

/**
 *
 * @Name:          RequestResultTipHandler
 * @Description:   请求执行结果提示
 */
object RequestResultTipHandler {
    private val key =  "__dataprocessresult"

    fun showTip(activity: Activity, result: Map<String, Any?>){
        if (!result.containsKey(key)) return
        // Either a List or an Array is accepted. Any other value, an empty list, or a first
        // element that is not a map ends the method with nothing shown.
        val rets = if (result[key] is List<*>) {
            result[key] as List<*>
        } else if (result[key] is Array<*>){
            (result[key] as Array<*>).asList()
        } else {
            null
        }
        val ret = rets?.firstOrNull() as? Map<String, Any?> ?: return
        val message = ret["message"] as? String ?: ""
        val type = ret["type"] as? String ?: ""
        val params = ret["params"] as? Map<String, Any?> ?: mapOf()
        val tipInfo = if (message.isNotEmpty()) {
            // The placeholders are the literal texts \(successnum) and \(failnum), and only string
            // counts are inserted. So "ok \(successnum), failed \(failnum)" with successnum "3"
            // and failnum 1 gives "ok 3, failed ".
            message.replace("\\(successnum)", params["successnum"] as? String ?: "")
                .replace("\\(failnum)", params["failnum"] as? String ?: "")
        } else {
            ""
        }
        when (type) {
            "info" -> {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).apply {
                    setText(tipInfo)
                    show()
                }
            }
            "warning" -> {
                MaterialDialog.Builder(activity).canceledOnTouchOutside(false).content(tipInfo)
                    .positiveText(translate("确定")).apply {
                        build()
                        // Showing is skipped once the activity is finishing or destroyed, because
                        // the dialog needs a live window.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            show()
                        }
                    }
            }
            else -> {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).apply {
                    setText(tipInfo)
                    show()
                }
            }
        }
    }
}
