package com.quarora.apaas.widget.xchart.view

/** Settings of the progress chart; numbers stay the protocol's strings. style: 0 line, 1 circle, 2 arc. */
class XcProgressOption {
    var style: Int = 1
    var title: String? = null
    var value: String = "0"
    var refValue: String = "-1"
    var unit: String? = ""
    var decimalDigits: String = "0"
    var viewMode: Int = 0
    /** limit ("10" or "10%") to colour, kept in insertion order */
    var colormap: LinkedHashMap<String, String> = LinkedHashMap()
}
