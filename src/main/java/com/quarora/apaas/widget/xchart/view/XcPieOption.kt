/*
 * Holds chart display options (legend and percentage flags, palette name, height) plus data
 * entries; in each DataStruct, Gson maps the JSON key series0 to value and xaxis to name.
 */
package com.quarora.apaas.widget.xchart.view

import com.google.gson.annotations.SerializedName

class XcPieOption {
    var style: Int = 0
    var title: String? = null
    var hollow: Int = 0
    var value: Double = 0.0
    var unit: String? = null
    var refValue: Double = -1.0
    var palette: String = "distinct"
    var showlegend = 1
    var showpercentage = 1
    var viewMode: Int = 0
    var legendposition = "right"
    var height: String = ""
    var data: List<DataStruct> = ArrayList<DataStruct>()

    class DataStruct(
        @SerializedName("series0") var value: String? = "",
        @SerializedName("xaxis") var name: String? = ""
    )
}
