/*
 * Turns a list of syskey/sysvalue maps into process-wide AI settings kept in the companion object.
 * setAiConfig looks up two entries by key and parses the switch entry into AI_SWITCH. It parses
 * the quality-control JSON into a blur threshold and two block flags, and also copies the
 * threshold into XtaiClient for blurDetect.
 */
package com.ixrenix.apaas.xtai

import android.util.Log
import org.json.JSONObject

class XtaiAuth {
    companion object {

        var AI_SWITCH = false
        var BLUR_THRESHOLD = 50
        var BLOCK_BLUR = false
        var BLOCK_FAKE = false


        fun setAiConfig(userConfig: List<Map<String, String>>){
            val aiswitch = stringForKey(userConfig, "aiswitch")
            AI_SWITCH = aiSwitch(aiswitch)
            val aiPhotoQualityControl = stringForKey(userConfig, "AIPhotoQualityControl")
            setAiPhotoQualityControl(aiPhotoQualityControl)
        }

        fun setAiPhotoQualityControl(json: String) {
            // Any parse error returns early, leaving all four values as they were; an empty or
            // missing entry fails JSONObject the same way.
            try {
                val obj = JSONObject(json)
                XtaiClient.BLUR_THRESHOLD = obj.optDouble("blurThreshold", 50.0)
                BLUR_THRESHOLD = obj.optInt("blurThreshold", 50)
                BLOCK_BLUR = obj.optString("blockRecognitionOnBlur") == "1"
                BLOCK_FAKE = obj.optString("blockRecognitionOnRecapture") == "1"
                Log.e("AI_LOG","XtaiAuth   $json")
            } catch (e: Exception) {
                return
            }
        }

        fun aiSwitch(aiSwitch: String): Boolean{
            try {
                // A missing entry, an empty value or unparsable JSON all leave AI enabled; only
                // parsed JSON whose onoff is not "1" turns it off.
                if (aiSwitch.isEmpty()) return true
                val obj = JSONObject(aiSwitch)
                return obj.optString("onoff") == "1"
            } catch (e: Exception) {
                return true
            }
        }


        private fun stringForKey(userConfig: List<Map<String, String>>,key: String): String {
            for (item in userConfig) {
                val sysKey = item["syskey"]
                // The first matching entry wins, and a match without sysvalue gives "", the same
                // as no match.
                if (!sysKey.isNullOrEmpty() && sysKey == key) {
                    return item["sysvalue"] ?: ""
                }
            }
            return ""
        }
    }
}
