/*
 * Picks chart colours as hex strings or parsed colour ints: six or fewer items get the matching
 * fixed sequential set, larger counts cycle through the qualitative list.
 */
package com.ixrenix.apaas.widget.xchart.base

import android.graphics.Color

object Palette {
    fun getColorArray(dataSize: Int): Array<String>? {
        // A count of 0 or below has no key in sequentialMap, so this returns null.
        return if (dataSize <= 6)
            sequentialMap[dataSize]
        else {
            val list = ArrayList<String>()
            for (i in 0 until dataSize) {
                // Wraps at 22, the qualitative list length; item 23 reuses the first colour.
                list.add(qualitative[i % 22])
            }
            list.toTypedArray()
        }
    }

    fun getColorIntArray(dataSize: Int): Array<Int> {
        val list = ArrayList<Int>()
        if (dataSize <= 6) {
            // Safe to dereference for 1 to 6; for 0 or below the loop never runs, so the result is
            // empty.
            val color = sequentialMap[dataSize]
            for (i in 0 until dataSize) {
                list.add(Color.parseColor(color!![i]))
            }
        } else {
            for (i in 0 until dataSize) {
                list.add(Color.parseColor(qualitative[i % 22]))
            }
        }
        return list.toTypedArray()
    }
}
