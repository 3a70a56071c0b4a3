package com.ixrenix.apaas.widget.xchart.bar

import com.google.gson.annotations.SerializedName

/** One bar: its x-axis name and value ("xaxis" and "series0" in the protocol). */
class BarChartData {
    @SerializedName("xaxis")
    var name: String? = ""

    @SerializedName("series0")
    var value: String? = ""
}
