package com.ixrenix.apaas.servicese.loginmodule

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

/** Hands the loaded captcha image and the id current at run time to the caller. */
internal fun getCaptchaCallback(
    completionHandler: (Bitmap?, String) -> Int,
    bitmap: Bitmap,
    captchaId: String
): suspend CoroutineScope.() -> Unit = {
    completionHandler(bitmap, captchaId)
}
