/*
 * Named date-time patterns; s is the pattern text handed to DateTimeFormatter or SimpleDateFormat.
 */
package com.ixrenix.apaas.flylog.utils

enum class DateFormat(val s: String) {
    yMdHmsS("yyyy-MM-dd HH:mm:ss.SSS"),
    yMdHms("yyyy-MM-dd HH:mm:ss"),
    yMdHm("yyyy-MM-dd HH:mm"),
    MdHm("MM-dd HH:mm"),
    yMd("yyyy-MM-dd"),
    Md("MM-dd"),
    Hm("HH:mm"),
    Hms("HH:mm:ss"),
    y("yyyy"),
    yM("yyyy-MM"),
}
