@file:JvmName("PeriodicPickerDialogKt")

package com.ixrenix.apaas.widget.view.periodicpicker

// Drops the leading zero of a two-character number such as "05"
internal fun String.formatText(): String {
    // Only exactly two characters: "05" becomes "5", "005" is unchanged.
    if (this.startsWith("0") && this.length == 2) {
        return this.substring(1, this.length)
    }
    return this
}
