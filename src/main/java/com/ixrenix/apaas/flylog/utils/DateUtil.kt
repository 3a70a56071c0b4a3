package com.ixrenix.apaas.flylog.utils

import android.os.Build
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object DateUtil {
    /**
     * Prebuilt formatters exist only for these four patterns; other patterns are built on each
     * call. The map is empty below API 26, where java.time is unavailable.
     */
    internal val formatCache: Map<DateFormat, DateTimeFormatter> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mapOf(
                DateFormat.yMdHmsS to DateTimeFormatter.ofPattern(DateFormat.yMdHmsS.s),
                DateFormat.yMdHms to DateTimeFormatter.ofPattern(DateFormat.yMdHms.s),
                DateFormat.yMdHm to DateTimeFormatter.ofPattern(DateFormat.yMdHm.s),
                DateFormat.MdHm to DateTimeFormatter.ofPattern(DateFormat.MdHm.s)
            )
        } else {
            mapOf()
        }
    /**
     * The device's default zone, read on each use, so a later time zone or DST change applies. It
     * is null below API 26.
     */
    internal val zoneOffset: ZoneId?
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ZoneId.systemDefault()
        } else {
            null
        }
}
