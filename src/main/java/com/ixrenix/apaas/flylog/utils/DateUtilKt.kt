/*
 * Converts between epoch-millisecond strings and formatted date text in the device's time zone,
 * using java.time on API 26 and above and SimpleDateFormat below it. Every function catches
 * exceptions, prints the stack trace and returns null, so a non-numeric timestamp or text that
 * doesn't match the pattern yields null.
 */
@file:JvmName("DateUtilKt")

package com.ixrenix.apaas.flylog.utils

import android.os.Build
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalQueries
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun String.formatTimestamp(to: DateFormat): String? {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only four patterns are cached in DateUtil; any other DateFormat builds a formatter
            // on each call.
            val formatter = DateUtil.formatCache[to] ?: DateTimeFormatter.ofPattern(to.s)
            LocalDateTime
                .ofInstant(Instant.ofEpochMilli(toLong()), DateUtil.zoneOffset!!)
                .format(formatter).toString()
        } else {
            // Below API 26 a new SimpleDateFormat is made on each call, with the Chinese locale
            // and the default zone.
            val formatter = SimpleDateFormat(to.s, Locale.CHINA)
            val date = Date(toLong())
            formatter.format(date)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun String.formatTimestamp(toDateFormat: String): String? =
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The caller's pattern is compiled on every call; an invalid pattern throws and so
            // returns null.
            DateTimeFormatter.ofPattern(toDateFormat)
                .let { formatter ->
                    LocalDateTime
                        .ofInstant(Instant.ofEpochMilli(toLong()), DateUtil.zoneOffset!!)
                        .format(formatter).toString()
                }
        } else {
            val date = Date(toLong())
            val formatter: SimpleDateFormat = SimpleDateFormat(toDateFormat, Locale.CHINA)
            formatter.format(date)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

/**
 * @param fromDateFormat eg: "yyyy-MM-dd HH:mm:ss.SSS"、"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd"、"HH:mm"、"yyyyMMddHHmmss"
 */
fun String.formatDateToTimestamp(fromDateFormat: String): String? =
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val formatter = DateTimeFormatter.ofPattern(fromDateFormat)
            // Patterns containing both a literal 'T' and a literal 'Z' are read as UTC; otherwise
            // the device's zone from DateUtil is used.
            val offset = if (fromDateFormat.contains("'T'") && fromDateFormat.contains("'Z'")) ZoneOffset.UTC else DateUtil.zoneOffset
            // Missing date fields default to the epoch day and missing time fields to midnight, so
            // "01:30" with "HH:mm" on a UTC device gives 5400 seconds. Results under 10000000000,
            // negatives included, are multiplied by 1000, giving 5400000.
            formatter.parse(this).let { p ->
                LocalDateTime.of(
                    p.query(TemporalQueries.localDate()) ?: LocalDate.of(1970, 1, 1),
                    p.query(TemporalQueries.localTime()) ?: LocalTime.MIDNIGHT
                )
            }.atZone(offset!!).toEpochSecond().let { t ->
                /**
                 * 秒级时间戳转换为毫秒
                 */
                if (t / 10000000000 <= 0) t * 1000 else t
            }.toString()
        } else {
            // Below API 26 the parser uses the default locale, and Date.time is already in
            // milliseconds, so there is no scaling step.
            val formatter = SimpleDateFormat(fromDateFormat)
            if (fromDateFormat.contains("'T'") && fromDateFormat.contains("'Z'")) {
                formatter.timeZone = TimeZone.getTimeZone("UTC")
            }
            formatter.parse(this).let { it.time }
        }.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
