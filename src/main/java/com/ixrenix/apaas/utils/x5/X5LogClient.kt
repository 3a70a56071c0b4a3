/*
 * Mirrors TBS log output to Logcat at error level.
 */
package com.ixrenix.apaas.utils.x5

import android.content.Context
import android.util.Log
import com.tencent.smtt.utils.TbsLogClient

class X5LogClient(context: Context) : TbsLogClient(context) {
    override fun writeLog(paramString: String?) {
        super.writeLog(paramString)
        // A null message prints as the text "null" here.
        Log.e("X5Manager Log:", paramString.toString())
    }
}
