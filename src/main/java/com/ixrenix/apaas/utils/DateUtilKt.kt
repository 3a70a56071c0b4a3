/*
 * Converts between epoch-millisecond strings and formatted date strings, using java.time on API 26
 * or later and SimpleDateFormat below that. The functions read DateUtil.formatCache and
 * DateUtil.zoneOffset for the device zone, except formatChinaTimestamp, which fixes a UTC+8 zone.
 * Each function catches every exception, prints it, and returns null, so a non-numeric receiver or
 * a bad pattern yields null rather than a throw.
 */
@file:JvmName("DateUtilKt")

package com.ixrenix.apaas.utils

import android.os.Build
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 指定了时间戳格式化类型的时间格式化 自动根据系统时区进行
 * time to Date String
 */
fun String.formatTimestamp(to: DateFormat): String? {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Prefers the cached formatter and only builds one for entries that are not cached.
            val dateTimeFormatter = DateUtil.formatCache[to] ?: DateTimeFormatter.ofPattern(to.s)
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(this.toLong()), DateUtil.zoneOffset).format(dateTimeFormatter).toString()
        }
        // Below API 26 the formatter uses Locale.CHINA and its default zone.
        return SimpleDateFormat(to.s, Locale.CHINA).format(Date(this.toLong()))
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

/**
 * [String] 时间戳格式化  以系统时区为准
 * @param [toDateFormat]: 格式化的格式
 */
fun String.formatTimestamp(toDateFormat: String): String? {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val dateTimeFormatter = DateTimeFormatter.ofPattern(toDateFormat)
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(this.toLong()), DateUtil.zoneOffset).format(dateTimeFormatter).toString()
        }
        return SimpleDateFormat(toDateFormat, Locale.CHINA).format(Date(this.toLong()))
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

/**
 * 北京时间时间戳格式化
 * @param [toDateFormat]: 格式化的格式
 */
fun String.formatChinaTimestamp(
    toDateFormat: String
): String? {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val dateTimeFormatter = DateTimeFormatter.ofPattern(toDateFormat)
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(this.toLong()), ZoneId.of("Asia/Shanghai")).format(dateTimeFormatter).toString()
        }
        val sdf = SimpleDateFormat(toDateFormat, Locale.CHINA)
        // "Etc/GMT-8" uses the inverted POSIX sign, so it means UTC+8 with no daylight saving,
        // matching Asia/Shanghai above.
        sdf.timeZone = TimeZone.getTimeZone("Etc/GMT-8")
        return sdf.format(Date(this.toLong()))
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}

/**
 * 日期转时间MS
 * @param [fromDateFormat]: 被格式化的时间格式
 */
@JvmName("formatDateToTimestampOf")
fun formatDateToTimestamp(date: String, fromDateFormat: String) = date.formatDateToTimestamp(fromDateFormat)

fun String.formatDateToTimestamp(fromDateFormat: String): String? {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val formatter = DateTimeFormatter.ofPattern(fromDateFormat)
            var zoneOffset: ZoneId? = DateUtil.zoneOffset
            // A pattern with quoted literal T and Z marks the text as UTC, so the device zone is
            // replaced by UTC.
            if (fromDateFormat.contains("'T'") && fromDateFormat.contains("'Z'")) {
                zoneOffset = ZoneOffset.UTC
            }
            // LocalDateTime.parse needs both date and time fields, so a date-only pattern throws
            // and returns null.
            var milTime = LocalDateTime.parse(this, formatter).atZone(zoneOffset).toEpochSecond()
            // toEpochSecond yields seconds, so values below 10^10 are scaled to milliseconds;
            // 1,700,000,000 / 10^10 = 0, which gives 1,700,000,000,000, with sub-second precision
            // lost.
            if (milTime / 10000000000 <= 0) milTime *= 1000
            return milTime.toString()
        }
        val sdf = SimpleDateFormat(fromDateFormat)
        if (fromDateFormat.contains("'T'") && fromDateFormat.contains("'Z'")) {
            sdf.timeZone = TimeZone.getTimeZone("UTC")
        }
        // The pre-26 path returns Date.time directly, which is already in milliseconds and keeps
        // any parsed milliseconds.
        return sdf.parse(this).time.toString()
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }
}
