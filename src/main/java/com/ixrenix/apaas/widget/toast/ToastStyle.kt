/*
 * Maps a protocol string to a toast style, matching after trimming and lowercasing, with INFO for
 * null or unrecognized input.
 */
package com.ixrenix.apaas.widget.toast

enum class ToastStyle(val protocolValue: String) {
    INFO("info"),
    SUCCESS("success"),
    WARNING("warning"),
    ERROR("error");

    companion object {
        fun from(raw: String?): ToastStyle {
            return entries.firstOrNull { it.protocolValue == raw?.trim()?.lowercase() } ?: INFO
        }
    }
}
