package com.ixrenix.apaas.servicese.snoop.bizcontent

import com.ixrenix.apaas.servicese.snoop.SnoopBizContent

class SnoopLocation (
    type: String, lat: Double?, lng: Double?, addr: String?, exception: String? = null
) : SnoopBizContent("Location", "") {


    init {
        // A null value becomes an empty string. lat and lng are written as quoted strings.
        content = "{\n" +
                "\"type\":\"$type\", \n" +
                "\"location\":{\n" +
                "\"lat\":\"${lat ?: ""}\"," + "\n" +
                "\"lng\":\"${lng ?: ""}\"," + "\n" +
                "\"addr\":\"${addr ?: ""}\"" + "\n" +
                "},\n"+
                "\"exception\":\"${exception ?: ""}\"\n"+
                "}"

    }




}
