/*
 * Turns a stored periodic-picker value into display text. The entry point resets four shared
 * fields, then parses the value according to the combined unit into month, day, hour and minute
 * pieces, keeping each piece only if it is in range. It then renders the pieces either as a
 * translated phrase (auto) or as a compact numeric string (brief). The pieces live in fields of
 * this singleton, so every call must reset them before parsing.
 */
package com.ixrenix.apaas.widget.view.periodicpicker

import com.ixrenix.apaas.utils.monthAbbreviation
import com.ixrenix.apaas.utils.numberMLText
import com.ixrenix.apaas.utils.translate

object PeriodicPickerFormatValueUtil {
    /**
     * Parsed pieces of the current value. An empty string means the piece is missing or out of
     * range, and either renderer then returns "".
     */
    private var monthValue = ""
    private var dayValue = ""
    private var hourValue = ""
    private var minuteValue = ""

    /**
     * 格式化值
     */
    fun formatDateValueToText(dateValue: String, combinedUnit: String, format: String): String {
        // Empty input returns "" before any shared field is touched.
        if (dateValue.isEmpty()) return ""
        // Clears pieces left over from a previous call, so a new value that lacks a piece cannot
        // reuse an old one.
        initData()

        // Both formats share one parser and differ only in the isAuto flag.
        return when (PeriodicPickerFormat.match(format)) {
            PeriodicPickerFormat.AUTO -> formatValueToAutoOrBrief(dateValue, combinedUnit, true)
            PeriodicPickerFormat.BRIEF -> formatValueToAutoOrBrief(dateValue, combinedUnit, false)
        }
    }

    /**
     * 自动/简洁
     */
    private fun formatValueToAutoOrBrief(
        dateValue: String,
        combinedUnit: String,
        isAuto: Boolean
    ): String {
        //获取每个单位的值
        when (PeriodicPickerCombinedUnit.match(combinedUnit)) {
            // Single-unit values are stored only when in range; for example, MONTH "13" leaves
            // monthValue empty, so the output is "".
            PeriodicPickerCombinedUnit.MONTH//月
            -> if (isSafeMonth(dateValue)) monthValue = dateValue
            PeriodicPickerCombinedUnit.DAY //日
            -> if (isSafeDay(dateValue)) dayValue = dateValue
            PeriodicPickerCombinedUnit.HOUR //时
            -> if (isSafeHour(dateValue)) hourValue = dateValue
            // Composite values pass a separator-shape check first; the build methods then split
            // the value and range-check each piece.
            PeriodicPickerCombinedUnit.MONTH_MINUTE //月-日 时:分
            -> if (isSafeMMddHHmm(dateValue)) buildMMddHHmm(dateValue)
            PeriodicPickerCombinedUnit.DAY_MINUTE  //日 时:分
            -> if (isSafeDDhhMM(dateValue)) buildDDhhMM(dateValue)
            PeriodicPickerCombinedUnit.HOUR_MINUTE //时:分
            -> if (isSafeHHmm(dateValue)) buildHHmm(dateValue)
        }
        // Each renderer gets all four pieces but reads only those its unit needs.
        if (isAuto) {//自动
            return formatValueByCombinedUnitAndAuto(
                monthValue, dayValue, hourValue, minuteValue, combinedUnit
            )
        } else { //简洁
            return formatValueByCombinedUnitAndBrief(
                monthValue, dayValue, hourValue, minuteValue, combinedUnit
            )
        }
    }

    /**
     * 组合单位为简洁时如何处理value值的
     */
    private fun formatValueByCombinedUnitAndBrief(
        month: String,
        day: String,
        hour: String,
        minute: String,
        combinedUnit: String
    ): String {
        return when (PeriodicPickerCombinedUnit.match(combinedUnit)) {
            PeriodicPickerCombinedUnit.MONTH -> if (month.isEmpty()) "" else month

            PeriodicPickerCombinedUnit.DAY -> if (day.isEmpty()) "" else day

            PeriodicPickerCombinedUnit.HOUR -> if (hour.isEmpty()) "" else hour

            // Only the minute is zero-padded here: "01-05 08:03" parses to month "01", day "05",
            // hour "8" and minute "3", giving "01-05 8:03".
            PeriodicPickerCombinedUnit.MONTH_MINUTE -> if (month.isEmpty() || day.isEmpty() || hour.isEmpty() || minute.isEmpty()) "" else "$month-$day $hour:${formatTextUnit(minute.toInt())}"

            PeriodicPickerCombinedUnit.DAY_MINUTE -> if (day.isEmpty() || hour.isEmpty() || minute.isEmpty()) "" else "$day $hour:${formatTextUnit(minute.toInt())}"

            PeriodicPickerCombinedUnit.HOUR_MINUTE -> if (hour.isEmpty() || minute.isEmpty()) "" else "$hour:${formatTextUnit(minute.toInt())}"
        }
    }

    /**
     * 组合单位为自动时，如何处理value值的
     * 月/日/时/月-日 时:分/日 时:分/时:分
     */
    private fun formatValueByCombinedUnitAndAuto(
        month: String,
        day: String,
        hour: String,
        minute: String,
        combinedUnit: String
    ): String {
        return when (PeriodicPickerCombinedUnit.match(combinedUnit)) {
            // Auto re-validates each piece and passes the arguments in the order of the \(var)
            // slots in the key.
            PeriodicPickerCombinedUnit.MONTH -> if (isSafeMonth(month)) translate(
                "每年\\(var)月", monthAbbreviation(month).toString()
            ) else ""

            PeriodicPickerCombinedUnit.DAY -> if (isSafeDay(day)) translate(
                "每月\\(var)号", numberMLText(day).toString()
            ) else ""

            // The hour is inserted unpadded, so "8" yields the "8:00" form.
            PeriodicPickerCombinedUnit.HOUR -> if (isSafeHour(hour)) translate("每天\\(var):00", hour) else ""

            // All four pieces must be in range, otherwise the result is "".
            PeriodicPickerCombinedUnit.MONTH_MINUTE -> if (isSafeMonth(month) && isSafeDay(day) && isSafeHour(
                    hour
                ) && isSafeMinute(minute)
            ) translate(
                "每年\\(var)月\\(var)号\\(var):\\(var)", monthAbbreviation(month).toString(),
                numberMLText(day).toString(), hour, formatTextUnit(minute.toInt())
            ) else ""

            PeriodicPickerCombinedUnit.DAY_MINUTE -> if (isSafeDay(day) && isSafeHour(hour) && isSafeMinute(
                    minute
                )
            ) translate(
                "每月\\(var)号\\(var):\\(var)", numberMLText(day).toString(), hour,
                formatTextUnit(minute.toInt())
            ) else ""

            PeriodicPickerCombinedUnit.HOUR_MINUTE -> if (isSafeHour(hour) && isSafeMinute(minute)) translate(
                "每天\\(var):\\(var)", hour, formatTextUnit(minute.toInt())
            ) else ""
        }
    }

    //------------检测值是否合法的方法-------------

    /**
     * 检查是否是Int合法类型
     */
    fun isSafeInt(value: String): Boolean {
        // Non-numeric text, including "", throws when parsed; the exception is caught and the
        // method returns false. Negative numbers also give false.
        return try {
            value.toInt() >= 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 月 检查是否合法
     */
    fun isSafeMonth(month: String): Boolean {
        return try {
            // "01" parses to 1 and passes, while "0" and "13" fail.
            month.toInt() >= 0 && month.toInt() in 1..12
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 日 检查是否合法
     */
    fun isSafeDay(day: String): Boolean {
        return try {
            // Accepts 1 through 31 for any month.
            day.toInt() >= 0 && day.toInt() in 1..31
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 时 检查是否合法
     */
    fun isSafeHour(hour: String): Boolean {
        return try {
            // Accepts 0 through 23.
            hour.toInt() >= 0 && hour.toInt() in 0..23
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 分 检查是否合法
     */
    fun isSafeMinute(minute: String): Boolean {
        return try {
            // Accepts 0 through 59.
            minute.toInt() >= 0 && minute.toInt() in 0..59
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 月-日 时:分 检查是否合法
     * @param value (01-01 18:25)
     */
    fun isSafeMMddHHmm(value: String): Boolean {
        // Checks only that the separators are present, not the digits; "01-01 18:25" passes.
        return value.contains(":") && value.contains(" ") && value.contains("-")
    }

    /**
     * 日 时:分 检查是否合法
     * @param value (25 18:25)
     */
    fun isSafeDDhhMM(value: String): Boolean {
        // The absence of "-" is what separates this shape from the month-day form.
        return value.contains(":") && value.contains(" ") && !value.contains("-")
    }

    /**
     * 时:分 检查是否合法
     * @param value (18:25)
     */
    fun isSafeHHmm(value: String): Boolean {
        return value.contains(":") && !value.contains(" ") && !value.contains("-")
    }

    //------------处理值的方法--------------

    /**
     * @param value (01-01 18:25)
     */
    private fun buildMMddHHmm(value: String) {
        // "01-01 18:25" splits into "01-01" and "18:25".
        val split = value.split(" ".toRegex())
        //先处理第一个 01-01
        val dateValue = split[0]
        if (dateValue.isNotEmpty()) {
            // Text before the first "-" becomes the month and text after it the day, with leading
            // zeros kept, unlike hour and minute.
            val start = dateValue.substring(0, dateValue.indexOf("-"))
            val end = dateValue.substring(dateValue.indexOf("-") + 1, dateValue.length)
            monthValue = if (isSafeMonth(start)) start else ""
            dayValue = if (isSafeDay(end)) end else ""
        }
        //处理第二个 18:25
        val timeValue = split.size == 2
        // The time part is read only when there are exactly two space-separated parts. Otherwise
        // hour and minute stay empty and the output is "".
        if (timeValue) {
            val split2 = split[1].split(":".toRegex())
            // One leading zero is stripped before the check and the store: "08" becomes "8".
            hourValue = if (isSafeHour(formatText(split2[0]))) formatText(split2[0])
            else ""
            minuteValue = if (isSafeMinute(formatText(split2[1]))) formatText(split2[1])
            else ""
        }
    }

    /**
     * @param value (25 18:25)
     */
    private fun buildDDhhMM(value: String) {
        val split = value.split(" ".toRegex())
        //先处理第一个 25
        val end = split[0]
        if (end.isNotEmpty()) {
            // Parses without throwing; non-numeric text maps to 0, which fails the range check and
            // stores "".
            val safeDay = end.toIntOrNull() ?: 0
            dayValue = if (safeDay in 1..31) end else ""
        }
        //再处理第二个 18:25
        val timeValue = split.size == 2
        if (timeValue) {
            val split2 = split[1].split(":".toRegex())
            hourValue = if (isSafeHour(formatText(split2[0]))) formatText(split2[0])
            else ""
            minuteValue = if (isSafeMinute(formatText(split2[1]))) formatText(split2[1])
            else ""
        }
    }

    /**
     * @param value (18:25)
     */
    private fun buildHHmm(value: String) {
        //先处理第一个 18
        val formatStart = formatText(value.substring(0, value.indexOf(":")))
        //再处理第二个 25
        val formatEnd = formatText(value.substring(value.indexOf(":") + 1, value.length))
        // An out-of-range hour or minute is stored as "", so the renderers return "".
        hourValue = if (isSafeHour(formatStart)) formatStart else ""
        minuteValue = if (isSafeMinute(formatEnd)) formatEnd else ""
    }

    /**
     * Must run before any parse; formatDateValueToText calls it once per call.
     */
    private fun initData() {
        monthValue = ""
        dayValue = ""
        hourValue = ""
        minuteValue = ""
    }
}
