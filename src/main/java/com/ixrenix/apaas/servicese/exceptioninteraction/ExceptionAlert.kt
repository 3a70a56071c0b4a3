/*
 * Shows a dialog for an exception. The first registered ExceptionDisplay whose isMatchException
 * accepts the exception picks the dialog style and text; if none matches, built-in rules based on
 * whether tracing is on decide instead. A Display result is shown and reported as an AlertProbe,
 * while Ignore shows nothing. Without a match, a CancelException is dropped silently.
 */
package com.ixrenix.apaas.servicese.exceptioninteraction

import android.app.Activity
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.exception.CancelException
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.AlertProbe
import com.ixrenix.apaas.widget.TipDialog

object ExceptionAlert {

    @JvmOverloads
    fun show(
        activity: Activity,
        exp: Exception,
        presetMessage: String? = null,
        closedHandler: (() -> Unit)? = null
    ) {
        val isTracing = Tracing.isOn()
        // Handlers are tried in registration order, and the array is a copy, so registrations made
        // during this call do not affect it.
        val display = ExceptionDisplayFilter.filter.firstOrNull { it.isMatchException(exp) }
        display?.howToDisplayException(isTracing, exp, presetMessage)?.also {
            when (it) {
                is Display -> {
                    val message = it.message
                    when (it.type) {
                        Display.Type.EXCEPTIONALERT -> TipDialog.showException(
                            activity,
                            exp,
                            message,
                            closedHandler?.let { h -> { h() } })
                        Display.Type.ERRORALERT -> TipDialog.showError(
                            activity,
                            message,
                            closedHandler?.let { h -> { h() } }
                        )
                    }
                    FlyEye.sendProbe { AlertProbe(message, exp) }
                }
                is Ignore -> {
                }
            }
            // Returns whenever a handler matched, even for Ignore, so the fallback rules never
            // also run.
            return
        }

        if (exp is CancelException) return

        if (!isTracing) {
            // Without tracing the caller's preset message wins over exp.message; the tracing
            // branch below reverses that order.
            val msg = presetMessage ?: exp.message ?: "系统错误，请重试或联系管理员"
            TipDialog.showError(activity, msg, closedHandler?.let { h -> { h() } })
            FlyEye.sendProbe { AlertProbe(msg, exp) }
        } else {
            val msg = exp.message ?: presetMessage ?: "系统错误，请重试或联系管理员"
            TipDialog.showException(activity, exp, msg, closedHandler?.let { h -> { h() } })
            FlyEye.sendProbe { AlertProbe(msg, exp) }
        }
    }
}
