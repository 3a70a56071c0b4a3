package com.ixrenix.apaas.widget.view.periodicpicker

enum class PeriodicPickerCombinedUnit(val value: String) {
    MONTH("month"),
    DAY("day"),
    HOUR("hour"),
    MONTH_MINUTE("month-minute"),
    DAY_MINUTE("day-minute"),
    HOUR_MINUTE("hour-minute");

    companion object {
        fun match(unit: String): PeriodicPickerCombinedUnit {
            // Any unrecognised string, such as "week", falls back to DAY.
            return values().firstOrNull { it.value == unit }?: DAY
        }
    }
}
