/*
 * Collects request headers in insertion order: a "Date" value is formatted as a GMT date string,
 * and any other value is stored as text.
 */
package com.ixrenix.apaas.servicese.snoop.alioss.request

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.SimpleTimeZone

class Header {

    private val headerMap = LinkedHashMap<String, String>()

    val header: Map<String, String>
        get() = headerMap


    fun addHeader(key: String, value: Any) {
        // A "Date" value that is not a Date falls back to the current time. For any other key, a
        // value that is not a String is stored as an empty string.
        val vstr = when(key) {
            "Date" -> {
                formatDate(value as? Date ?: Date())
            }
            else -> {
                (value as? String).orEmpty()
            }
        }
        headerMap[key] = vstr
    }

    private fun formatDate(date: Date): String {
        val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        // The fixed zero-offset zone and Locale.US keep the output independent of device settings.
        sdf.timeZone = SimpleTimeZone(0, "GMT")
        return sdf.format(date)
    }

}
