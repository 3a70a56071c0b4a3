/*
 * Builds a NetRequest log entry as JSON indented by four spaces, holding the URL, the token
 * header, the duration, the status code and the response data.
 */
package com.ixrenix.apaas.servicese.snoop.bizcontent

import com.ixrenix.apaas.servicese.snoop.SnoopBizContent
import org.json.JSONObject

class SnoopNetRequest(
    url: String,
    headers:Map<String, String>,
    duration:String,
    code:String,
    responseData: Any? = null
) : SnoopBizContent("NetRequest", "") {

    init {
        // Null data gives "{}". A JSONObject or String is used as its text, and anything else is
        // wrapped in quotes. Every result is stored as a string value.
        var dataStr = "{}"
        if(responseData != null){
            dataStr = "格式转换异常"
            try {
                dataStr = when(responseData){
                    is JSONObject -> {
                        responseData.toString()
                    }
                    is String -> {
                        responseData
                    }
                    else -> "\"$responseData\""
                }

            } catch (e: Exception) {
            }
        }
        content = JSONObject().apply {
            put("url", url)
            // A missing token header gives null, and JSONObject.put then leaves the key out.
            put("token", headers["token"])
            put("duration", duration)
            put("code", code)
            put("respData", dataStr)
        }.toString(4)
    }
}
