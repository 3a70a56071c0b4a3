/*
 * Computes local day and clock-time boundaries with Calendar, and tests whether a timestamp's
 * clock time falls inside an "HH:mm" window. getDaysAgoTime relies on getCompareTime with "0:0" to
 * reach midnight before stepping back whole days. formatCache and zoneOffset are shared state that
 * the extension functions in DateUtilKt read. Below API 26 the cache is empty and the zone is
 * null, so only the SimpleDateFormat paths can use them.
 */
package com.ixrenix.apaas.utils

import android.annotation.SuppressLint
import android.os.Build
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * Prebuilt formatters for four DateFormat entries, created only on API 26 or later;
     * formatTimestamp builds a fresh formatter for any entry missing from this map.
     */
    internal val formatCache: Map<DateFormat, DateTimeFormatter> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        mapOf(
            DateFormat.yMdHmsS to DateTimeFormatter.ofPattern(DateFormat.yMdHmsS.s),
            DateFormat.yMdHms to DateTimeFormatter.ofPattern(DateFormat.yMdHms.s),
            DateFormat.yMdHm to DateTimeFormatter.ofPattern(DateFormat.yMdHm.s),
            DateFormat.MdHm to DateTimeFormatter.ofPattern(DateFormat.MdHm.s)
        )
    } else {
        emptyMap()
    }

    /**
     * The device's default zone, read on each use so that daylight saving and a zone change apply;
     * it is null below API 26, where only the SimpleDateFormat paths run.
     */
    internal val zoneOffset: ZoneId? get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ZoneId.systemDefault()
    } else {
        null
    }

    /**
     * 获取前N天的时间戳
     * @param now 当前时间
     * @param dayBefore offset 前N天
     * @return 返回前N天0:00:00的时间戳
     */
    fun getDaysAgoTime(now: Long, dayBefore: Int = 0): Long {
        // Negative values clamp to 0, so dayBefore = -3 returns midnight of now's own day.
        val offset = if (dayBefore < 0) 0 else dayBefore
        // "0:0" splits into hour 0 and minute 0, giving 00:00:00.000 of now's day in the default
        // zone.
        val ruleTime: Long = getCompareTime(now, "0:0")// 每天的当前0:00:00时分秒
        val instance = Calendar.getInstance()
        instance.time = Date(ruleTime)
        // Subtracting DAY_OF_YEAR lets Calendar roll across month and year ends; for example,
        // January 1 minus one day gives December 31.
        instance.add(Calendar.DAY_OF_YEAR, -offset)
        return instance.timeInMillis
    }

    /**
     * Keeps now's date and replaces its clock time with rule "H:m", so "9:30" gives 09:30:00.000
     * of that day. A rule without a colon leaves the calendar untouched, and the current system
     * time is returned instead of now. Non-numeric parts throw NumberFormatException.
     */
    fun getCompareTime(now: Long, rule: String): Long {
        val instance = Calendar.getInstance()
        val split = rule.split(":")
        if (split.size > 1) {
            instance.time = Date(now)
            instance[Calendar.HOUR_OF_DAY] = split[0].toInt()
            instance[Calendar.MINUTE] = split[1].toInt()
            instance[Calendar.SECOND] = 0
            instance[Calendar.MILLISECOND] = 0
        }
        return instance.timeInMillis
    }

    /**
     * 获取第二天的开始时间戳
     * @param rule 时:分
     * @return 第二天指定时分的时间戳
     */
    fun getNextDayStartTime(rule: String): Long {
        val instance = Calendar.getInstance()
        val split = rule.split(":")
        if (split.size > 1) {
            // The day advances only for a well-formed rule; otherwise the current time is returned
            // unchanged.
            instance.add(Calendar.DAY_OF_YEAR, 1)
            instance[Calendar.HOUR_OF_DAY] = split[0].toInt()
            instance[Calendar.MINUTE] = split[1].toInt()
            instance[Calendar.SECOND] = 0
            instance[Calendar.MILLISECOND] = 0
        }
        return instance.timeInMillis
    }

    fun checkIfInRange(startTime: String?, endTime: String?, targetTime: Long): Boolean {
        // A missing bound means no restriction, so the check passes.
        if (startTime == null || endTime == null) {
            return true
        }
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        // The target is formatted to "HH:mm" and parsed back so all three dates share the same
        // base date with seconds dropped, making the comparison purely one of clock time.
        val timeStr = sdf.format(Date(targetTime))
        try {
            val start: Date = sdf.parse(startTime)
            val end: Date = sdf.parse(endTime)
            val current: Date = sdf.parse(timeStr)
            val startCalendar = Calendar.getInstance()
            startCalendar.time = start
            val endCalendar = Calendar.getInstance()
            endCalendar.time = end
            val currentCalendar = Calendar.getInstance()
            currentCalendar.time = current
            // Calendar is Comparable, so this builds a ClosedRange whose test is inclusive at both
            // ends; 08:00..18:00 accepts 18:00.
            val rangeCalendar = startCalendar..endCalendar
            return currentCalendar in rangeCalendar
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // An unparseable bound gives false.
        return false
    }
    /**
     *  获取某天的时间区间(开始时间,结束时间)
     * @param targetDate 目标日期
     * @param offset 偏移天数,负数时开始时间前移,否则结束时间后移
     * @return 返回时间区间,开始时间-目标日期(offset为负时前移[offset]日)00:00:00,结束时间-目标日期后[offset]日00:00:00(offset为0时为后一日)
     */
    fun getCurrentDateDuration(targetDate: Date, offset: Int = 1): Pair<Date, Date> {
        // 获取当前时间的开始时间
        val startCalendar = Calendar.getInstance().apply {
            time = targetDate
            // Only a negative offset moves the start back from the target day's midnight.
            if (offset<0){
                add(Calendar.DAY_OF_YEAR,offset)
            }
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // 获取当前时间的结束时间
        val endCalendar = Calendar.getInstance().apply {
            time = targetDate
            // An offset of 0 is treated like 1; offset 3 on day D ends at D+3 00:00.
            if (offset == 0) {
                add(Calendar.DAY_OF_YEAR, 1)
            } else {
                add(Calendar.DAY_OF_YEAR, offset)
            }
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        return Pair(startCalendar.time, endCalendar.time)
    }
    /**
     *  获取某天的开始时间(开始时间,结束时间)
     * @param targetDate 目标日期
     * @return 返回时间区间,指定日期点00:00:00到当前日期后24:00
     */
    fun getCurrentDateDuration(targetDate: Date): Pair<Date, Date> {
        // A fixed offset of 1 gives the target's midnight through the following midnight.
        return getCurrentDateDuration(targetDate,1)
    }
}
