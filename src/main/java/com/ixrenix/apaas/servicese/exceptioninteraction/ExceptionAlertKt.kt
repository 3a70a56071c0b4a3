/*
 * Lets Java and Kotlin callers show an exception alert straight from an Activity.
 */
@file:JvmName("ExceptionAlertKt")

package com.ixrenix.apaas.servicese.exceptioninteraction

import android.app.Activity

@JvmOverloads
@JvmName("showExceptionAlert")
fun Activity.showExceptionAlert(
    e: Exception,
    msg: String? = null,
    closedHandler: (() -> Unit)? = null
) {
    ExceptionAlert.show(this, e, msg, closedHandler)
}
