/*
 * Builds a Process log entry as JSON text holding the function name, an optional duration and
 * info.
 */
package com.ixrenix.apaas.servicese.snoop.bizcontent

import com.ixrenix.apaas.servicese.snoop.SnoopBizContent
import org.json.JSONObject

class SnoopProcess(
    func: String, info: Any? = null, duration:String? = null
) : SnoopBizContent("Process", "") {

    init {
        // Null info is written as JSON null. A JSONObject is embedded as an object, and any other
        // value becomes a quoted, escaped string.
        var infoStr = "null"
        if(info != null){
            infoStr = "格式转换异常"
            try {
                when(info){
                    is JSONObject -> {
                        infoStr = info.toString()
                    }
                    else -> infoStr = JSONObject.quote(info.toString())
                }

            } catch (e: Exception) {
            }
        }
        // A null duration is written as an empty string.
        content = "{\n"+
                "\"func\":\"$func\", \n" +
                "\"duration\":\"${duration ?: ""}\", \n" +
                "\"info\":$infoStr \n" +
                "}"
    }
}
