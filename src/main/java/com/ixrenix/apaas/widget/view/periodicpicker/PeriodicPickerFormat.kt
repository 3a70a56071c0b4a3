package com.ixrenix.apaas.widget.view.periodicpicker

enum class PeriodicPickerFormat(val value: String) {
    AUTO("auto"),
    BRIEF("brief");

    companion object {
        /**
         * Any unrecognised string falls back to AUTO.
         */
        fun match(unit: String): PeriodicPickerFormat = values().firstOrNull { it.value == unit }?: AUTO
    }
}
