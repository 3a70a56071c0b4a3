/*
 * Turns an axis position into its category label from xValues, or an empty string outside the
 * list.
 */
package com.ixrenix.apaas.widget.xchart.base

import com.github.mikephil.charting.formatter.ValueFormatter

class XAxisValueFormatter : ValueFormatter() {
    var xValues: MutableList<String> = arrayListOf()

    override fun getFormattedValue(value: Float): String {
        // A fractional position like 1.8 passes the check and truncates to index 1.
        if (value >= xValues.size || value < 0) return ""
        return xValues[value.toInt()]
    }
}
