/*
 * Holds the colour tables Palette reads, exposed to Java under the PaletteKt class name.
 */
@file:JvmName("PaletteKt")

package com.ixrenix.apaas.widget.xchart.base

/**
 * Keys 1 to 6, each array holding exactly as many colours as its key, so index i below the key
 * always exists.
 */
val sequentialMap: Map<Int, Array<String>> = linkedMapOf(
    1 to arrayOf("#1A85FF"),
    2 to arrayOf("#1A85FF", "#A5C0F3"),
    3 to arrayOf("#1E60DC", "#1A85FF", "#A5C0F3"),
    4 to arrayOf("#3E77E4", "#1A85FF", "#82A7EE", "#A5C0F3"),
    5 to arrayOf("#1E60DC", "#3E77E4", "#1A85FF", "#82A7EE", "#A5C0F3"),
    6 to arrayOf("#1E60DC", "#3E77E4", "#1A85FF", "#82A7EE", "#A5C0F3", "#C7D8F7")
)

/**
 * Has 22 entries, which must match the modulus in Palette if entries are added or removed.
 */
val qualitative = arrayOf(
    "#5EA3E8", "#F2793E", "#1FD498", "#F54C7F", "#A468E6",
    "#17C5D9", "#545EFA", "#DE42B8", "#92B8C7", "#F56B6B",
    "#3F85C9", "#1D7BD9", "#E64B01", "#05B378", "#EB0A4D",
    "#872FE6", "#0CAEBF", "#2836E8", "#C71B9D", "#619FB8",
    "#EB3434", "#1E71BF"
)
