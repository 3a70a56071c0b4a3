/*
 * Returns a coroutine block that reports a failed captcha load by giving the handler a null
 * bitmap, and drops the handler's Int result.
 */
package com.ixrenix.apaas.servicese.loginmodule

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

internal fun getCaptchaFailure(completionHandler: (Bitmap?, String) -> Int): suspend CoroutineScope.() -> Unit = {
    completionHandler(null, "")
}
