package com.ixrenix.quarora.calendar;

import android.content.Context;

import com.ixrenix.quarora.calendar.model.CalendarDate;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日历日期换算
 */
public class CalendarUtil {

    private static Calendar toCalendar(CalendarDate date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonth(), date.getDay());
        return c;
    }

    private static CalendarDate fromCalendar(Calendar c) {
        return new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    public static CalendarDate getCurrentTime(Context context) {
        return fromCalendar(Calendar.getInstance());
    }

    public static String getFormatDate(CalendarDate date) {
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDay());
    }

    public static long toTimeMillis(CalendarDate date) {
        return toCalendar(date).getTimeInMillis();
    }

    public static CalendarDate addDays(CalendarDate date, int days) {
        Calendar c = toCalendar(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return fromCalendar(c);
    }

    public static CalendarDate addMonth(CalendarDate date, int months) {
        Calendar c = toCalendar(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, Math.min(date.getDay(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return fromCalendar(c);
    }

    public static int getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static CalendarDate plusOneDay(CalendarDate date) {
        return addDays(date, 1);
    }

    public static CalendarDate subtractOneDay(CalendarDate date) {
        return addDays(date, -1);
    }

    /** 以日为单位的键，用于提示数据的查找 */
    public static String getHashStr(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        return getHashStr(fromCalendar(c));
    }

    public static String getHashStr(CalendarDate date) {
        return getFormatDate(date);
    }
}
