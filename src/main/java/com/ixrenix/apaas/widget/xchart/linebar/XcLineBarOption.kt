/*
 * Holds a line and bar chart's settings as strings, with separate options for the bar and line
 * parts.
 */
package com.ixrenix.apaas.widget.xchart.linebar

class XcLineBarOption {
    var title: String? = null
    var showlegend: String? = null
    var showxaxis: String? = null
    var showyaxis: String? = null
    var showreflines: String? = null
    var palette: String? = null
    var slanted: String? = null
    /**
     * The size of this option's series decides how many leading sorted series become bars.
     */
    var barOption: Option? = null
    var lineOption: Option? = null

    class Option {
        var direction: String? = null
        var style: String? = null
        var showvalue: String? = null
        var decimaldigits: String? = null
        var yaxistitle: String? = null
        var yaxisformatter: String? = null
        /**
         * Only its size is read by generateBarAndLineList; the titles are not used there.
         */
        var series: List<Series>? = null
    }

    class Series {
        var title: String? = null
    }
}
