package com.ixrenix.apaas.servicese.snoop.bizcontent

import com.ixrenix.apaas.servicese.snoop.SnoopBizContent
import org.json.JSONObject

class SnoopLocation (
    type: String, lat: Double?, lng: Double?, addr: String?, exception: String? = null
) : SnoopBizContent("Location", "") {


    init {
        // A null value becomes an empty string. lat and lng are written as quoted strings; text
        // values are JSON-escaped.
        content = "{\n" +
                "\"type\":${JSONObject.quote(type)}, \n" +
                "\"location\":{\n" +
                "\"lat\":\"${lat ?: ""}\"," + "\n" +
                "\"lng\":\"${lng ?: ""}\"," + "\n" +
                "\"addr\":${JSONObject.quote(addr ?: "")}" + "\n" +
                "},\n"+
                "\"exception\":${JSONObject.quote(exception ?: "")}\n"+
                "}"

    }




}
