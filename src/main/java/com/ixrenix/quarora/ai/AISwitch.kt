/*
 * Keeps app-wide AI settings in companion-object state: a keyword table, a splice switch held as
 * raw JSON, and photo blur limits that are also copied into XtaiClient. The setters must run
 * before the queries. Until then, aiDetectType returns null and the splice switch reads as on.
 */
package com.ixrenix.quarora.ai

import com.ixrenix.apaas.xtai.XtaiClient
import net.dalrezo.aidetect.XwAiSdk
import org.json.JSONObject

class AISwitch(items: Array<Item>) {
    companion object{
        private var items = arrayOf<Item>()
        private var aiSpliceSwtich: String = ""
        /**
         * 图片质量检测阈值
         */
        var BLUR_THRESHOLD: Double = 50.0
        var BLOCK_BLUR: Boolean = false
        var BLOCK_FAKE: Boolean = false

        fun setAiSpliceSwtich(config: String) {
            aiSpliceSwtich = config
        }

        fun setAiPhotoQualityControl(json : String) {
            val jo = JSONObject(json)
            // If "blurThreshold" is missing, both thresholds fall back to 50.0. Only the exact
            // string "1" turns on either blocking flag.
            XtaiClient.BLUR_THRESHOLD = jo.optDouble("blurThreshold", 50.0)
            BLUR_THRESHOLD = jo.optDouble("blurThreshold", 50.0)
            BLOCK_BLUR = jo.optString("blockRecognitionOnBlur", "") == "1"
            BLOCK_FAKE = jo.optString("blockRecognitionOnRecapture", "") == "1"
        }
        fun setItems(items: Array<Item>) {
            this.items = items
        }

        /**
         * Returns the type of the first item, in array order, whose switchStatus is "1" and one of
         * whose keywords occurs inside keyword. For example, "big freezer" matches an enabled item
         * with keyword "freezer".
         */
        fun aiDetectType(keyword: String): String? {
            if (items.size == 0){
                return null
            }
            for (item in items) {
                for (keyWord in item.keyWords) {
                    if(keyword.contains(keyWord) && item.switchStatus == "1"){
                        return item.type
                    }
                }
            }
            return null
        }
        fun aiSpliceSwtich(): Boolean{
            try {
                // An unset or unparsable config counts as on; once parsed, only "onoff" equal to
                // "1" keeps it on.
                if (aiSpliceSwtich.isEmpty()){
                    return true
                }
                val jo = JSONObject(aiSpliceSwtich)
                return jo.optString("onoff", "") == "1"
            } catch (e : Exception){
                // 配置无法解析时视为开启
                return true
            }
        }

        //检查AI初始化进度
        fun checkAiInit() : Boolean{
            return try {
                var initProgressMsg = XwAiSdk.getInstance().checkInit()
                // An empty progress message means init is finished; an exception counts as not
                // ready.
                if (initProgressMsg.isNotEmpty()) false else true
            } catch (e : Exception){
                false
            }
        }

        /**
         * For example, "2" gives "freezer"; any code outside "1" to "4" gives an empty string.
         */
        fun numberTypeToAIType(detectType: String): String {
            when(detectType){
                "1" -> return "shelf"
                "2" -> return "freezer"
                "3" -> return "waterheap"
                "4" -> return "shophead"
                else -> return ""
            }
        }
    }

    class Item(keyWords: Array<String>, type: String, switchStatus: String){
        var keyWords : Array<String> = keyWords
        var type : String = type
        var switchStatus = switchStatus
    }
}
