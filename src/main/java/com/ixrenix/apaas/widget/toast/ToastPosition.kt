/*
 * Maps a protocol string to a toast position, ignoring case and surrounding spaces, with TOP for
 * null or unknown values.
 */
package com.ixrenix.apaas.widget.toast

enum class ToastPosition(val protocolValue: String) {
    TOP("top"),
    CENTER("center"),
    BOTTOM("bottom");

    companion object {
        fun from(raw: String?): ToastPosition {
            return entries.firstOrNull { it.protocolValue == raw?.trim()?.lowercase() } ?: TOP
        }
    }
}
