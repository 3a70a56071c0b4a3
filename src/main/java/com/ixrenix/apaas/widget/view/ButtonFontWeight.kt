package com.ixrenix.apaas.widget.view

/** Font weight of a button's text, from the protocol's "fontweight" ("bold" or anything else). */
enum class ButtonFontWeight {
    NORMAL, BOLD;

    companion object {
        @JvmStatic
        fun match(value: String?): ButtonFontWeight = if ("bold" == value) BOLD else NORMAL
    }
}
