/*
 * Extensions that restyle a NumberPicker's selection divider by writing its private fields through
 * reflection, matched by name. If no field has that name nothing changes, and a failed write is
 * only printed.
 */
@file:JvmName("DropDownListDialogKt")

package com.ixrenix.apaas.widget.view.dropdown

import android.graphics.drawable.ColorDrawable
import android.widget.NumberPicker

fun NumberPicker.setDividerColor(color: Int) {
    val pickerDividers = NumberPicker::class.java.declaredFields
    for (pf in pickerDividers) {
        if (pf.name == "mSelectionDivider") {
            pf.isAccessible = true
            try {
                val colorDrawable = ColorDrawable(color)
                pf.set(this, colorDrawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

fun NumberPicker.setDividerHeight(height: Int) {
    val pickerDividers = NumberPicker::class.java.declaredFields
    for (pf in pickerDividers) {
        if (pf.name == "mSelectionDividerHeight") {
            pf.isAccessible = true
            try {
                // The height is in pixels, as the dialog passes dp2px output.
                pf.set(this, height)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
