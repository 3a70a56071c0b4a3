package com.ixrenix.apaas.engine.message.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A message's send time (epoch ms as text): "HH:mm" today, else the date; "" when it doesn't parse. */
class DateValue(timestamp: String?) {
    private val value: Date? = timestamp?.toLongOrNull()?.let { Date(it) }

    val customText: String
        get() {
            val v = value ?: return ""
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            return if (day.format(v) == day.format(Date())) SimpleDateFormat("HH:mm", Locale.getDefault()).format(v)
            else day.format(v)
        }
}
