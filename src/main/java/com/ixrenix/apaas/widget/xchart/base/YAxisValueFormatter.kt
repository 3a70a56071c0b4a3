/*
 * Formats axis values as whole numbers followed by the given unit.
 */
package com.ixrenix.apaas.widget.xchart.base

import com.github.mikephil.charting.formatter.ValueFormatter
import kotlin.math.roundToInt

class YAxisValueFormatter(val unit: String) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // roundToInt rounds 12.5 up, giving "13" plus the unit.
        return "${value.roundToInt()}$unit"
    }
}
