// The start of the carrier one-click login SDK (jiyansdk) and its outcome, as the self-registration checks read it.
package com.ixrenix.apaas.servicese.jiyan

import android.content.Context
import com.ixrenix.jiyansdk.jiyan.AuthHelper
import com.ixrenix.jiyansdk.utils.CompletionCallback
import com.ixrenix.jiyansdk.utils.JiYanException

object JiYan {
    @Volatile
    var isInitializing = false
    var code: String? = null
    var msg: String? = null

    fun init(context: Context) {
        if (isInitializing) return
        isInitializing = true
        AuthHelper.initJiYanSDK(object : CompletionCallback {
            override fun <T> handler(t: T, e: JiYanException?) {
                code = e?.code ?: "0"
                msg = e?.msg
                isInitializing = false
            }
        })
    }
}
