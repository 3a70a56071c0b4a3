/*
 * Turns loosely typed toast parameters into a ToastConfig. Missing text becomes empty, style and
 * position fall back through their enums, and the duration in seconds is sanitized and converted
 * to milliseconds. normalize returns null when both message and title are blank.
 */
package com.ixrenix.apaas.widget.toast

data class ToastConfig(
    val message: String,
    val title: String,
    val style: ToastStyle,
    val durationMillis: Long,
    val position: ToastPosition
) {
    companion object {
        private const val DEFAULT_DURATION_SECONDS = 3.0
        private const val MAX_DURATION_SECONDS = 30.0
        private const val MILLIS_PER_SECOND = 1_000.0

        fun normalize(
            message: String?,
            title: String?,
            style: String?,
            duration: Any?,
            position: String?
        ): ToastConfig? {
            val normalizedMessage = message.orEmpty()
            val normalizedTitle = title.orEmpty()
            if (normalizedMessage.isBlank() && normalizedTitle.isBlank()) {
                return null
            }

            // Numbers and numeric strings are accepted. Zero, negative, NaN, infinite, unparsable
            // or other-typed input uses 3 seconds, and values above 30 are capped: "45" gives
            // 30.0, then 30000 ms.
            val durationSeconds = when (duration) {
                is Number -> duration.toDouble()
                is String -> duration.trim().toDoubleOrNull()
                else -> null
            }?.takeIf { !it.isInfinite() && !it.isNaN() && it > 0 }
                ?.coerceAtMost(MAX_DURATION_SECONDS)
                ?: DEFAULT_DURATION_SECONDS

            // The final coerceAtLeast keeps tiny durations such as 0.0004 s, which truncate to 0
            // ms, at 1 ms.
            return ToastConfig(
                message = normalizedMessage,
                title = normalizedTitle,
                style = ToastStyle.from(style),
                durationMillis = (durationSeconds * MILLIS_PER_SECOND).toLong().coerceAtLeast(1L),
                position = ToastPosition.from(position)
            )
        }
    }
}
