/*
 * Holds a bar chart's settings as nullable properties: a title, a BarChartData list, marker,
 * colour and style values, and display flags stored as strings.
 */
package com.ixrenix.apaas.widget.xchart.bar

class XcBarOption {
    var title: String? = null

    var data: List<BarChartData>? = null

    var marktitle: String? = null

    var markvalue: String? = null

    var datatitle: String? = null

    var color: String? = null

    var style: String? = null

    var showvalue: String? = null

    var showxaxis: String? = null

    var showyaxis: String? = null


    var direction: String? = null // orientation

}
