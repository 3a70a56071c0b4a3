/*
 * Parses a global watermark JSON string into a WaterMarkConfig held in companion state, next to
 * the raw string. Each store call first resets the config to null. An empty or unparseable input
 * therefore leaves no config and only logs through addLog.
 */
package com.ixrenix.apaas.engine.form

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * 解析水印信息
 */
class WaterMarkStore {

    companion object {
        var watermark: String = ""
            private set

        var waterMarkConfig: WaterMarkConfig? = null
            private set

        /**
         * 解析水印相关信息
         */
        fun store(watermark: String) {
            WaterMarkStore.watermark = watermark
            waterMarkConfig = null
            if (TextUtils.isEmpty(watermark)) {
                addLog("WaterMarkStore: 设置的全局水印信息为空")
            } else {
                try {
                    val jsonObject = Gson().fromJson(watermark, JsonObject::class.java)
                    jsonObject?.let {
                        // All four keys must be present; a missing key throws on the null element,
                        // and the catch then leaves the config null.
                        val showTime = jsonObject["time"].asString
                        val showUserName = jsonObject["username"].asString
                        val showPageName = jsonObject["pagename"].asString
                        val showAddress = jsonObject["address"].asString
                        waterMarkConfig = WaterMarkConfig().apply {
                            // Only the exact string "1" enables a flag, so time "1" and username
                            // "0" give needTime true and needUserName false.
                            needTime = showTime == "1"
                            needUserName = showUserName == "1"
                            needPageName = showPageName == "1"
                            needAddress = showAddress == "1"
                        }
                    }
                } catch (e: Exception) {
                    addLog("WaterMarkStore: 全局水印解析失败")
                }
            }
        }
    }
}
