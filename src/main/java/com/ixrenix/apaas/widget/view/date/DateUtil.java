/*
 * Computes and formats millisecond timestamps for a date picker. It shifts a moment by seconds up
 * to years, snaps a moment to the start or end of a unit, converts between timestamps and pattern
 * strings, does Monday-based week arithmetic and checks ranges and picker expressions.
 * getTimeStampWithCurTime splits a timestamp into GMT+08:00 fields, rebuilds a string and parses
 * it back through getLongFromTime. For month and year shifts it calls addOrMinusMonths, and for
 * weeks it calls getBeginTime. getBeginTime and getEndTime work on a default-zone Calendar, and
 * getEndTime uses getLastDayMonthByYear for month ends. Every method is static and builds its own
 * Calendar or SimpleDateFormat per call, so calls share no state.
 */
package com.ixrenix.apaas.widget.view.date;

import android.text.TextUtils;

import com.ixrenix.apaas.utils.SafeParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil {
    /**
     * These are fixed unit lengths. A day is taken as exactly 86,400,000 ms, so adding
     * DAY_MILL_SECONDS always moves the time by 24 hours.
     */
    public static final long DAY_MILL_SECONDS = 86400000L;
    public static final long HOUR_MILL_SECONDS = 3600000L;
    public static final long MINUTE_MILL_SECONDS = 60000L;
    public static final long SEC_MILL_SECONDS = 1000L;

    /**
     * getTimeStampWithCurTime 根据当前毫秒值、偏移量、时间单位获取时间起始毫秒值
     *
     * @param timestamp 当前毫秒值
     * @param unit      时间单位
     * @param offset    时间偏移量 小于0表示前，等于0表示相等，大于0表示后
     * @return
     */
    public static long getTimeStampWithCurTime(long timestamp, String unit, int offset) {
        // Every listed case assigns this value. A unit that matches none of the cases reaches
        // default and returns the input timestamp unchanged.
        long lTimeStamp = -1;
        // The fields are read in GMT+08:00, and index 1 is Calendar's 0-based month, hence the +1
        // each time the string is rebuilt below.
        int[] currTimeArray = getCurrTimeArray(timestamp);
        switch (DateUnit.match(unit)) {
            case Second:
                // The fields are joined without zero padding, but SimpleDateFormat still parses
                // one-digit numbers, so 9:7:3 reads as 09:07:03. The multiplication widens offset
                // to long before the shift is added as plain milliseconds.
                lTimeStamp = getLongFromTime(currTimeArray[0] + "-" + (currTimeArray[1] + 1) + "-" + currTimeArray[2] + " " + currTimeArray[3] + ":" + currTimeArray[4] + ":" + currTimeArray[5], "yyyy-MM-dd HH:mm:ss");
                lTimeStamp = lTimeStamp + offset * SEC_MILL_SECONDS;
                break;
            case Minute:
                // The HH:mm pattern stops before the seconds, and parse ignores the trailing :ss
                // text, so the time is cut to the whole minute before the shift. For example,
                // 10:20:45 with offset 2 gives 10:22:00. The Hour and Day cases work the same way.
                lTimeStamp = getLongFromTime(currTimeArray[0] + "-" + (currTimeArray[1] + 1) + "-" + currTimeArray[2] + " " + currTimeArray[3] + ":" + currTimeArray[4] + ":" + currTimeArray[5], "yyyy-MM-dd HH:mm");
                lTimeStamp = lTimeStamp + offset * MINUTE_MILL_SECONDS;
                break;
            case Hour:
                lTimeStamp = getLongFromTime(currTimeArray[0] + "-" + (currTimeArray[1] + 1) + "-" + currTimeArray[2] + " " + currTimeArray[3] + ":" + currTimeArray[4] + ":" + currTimeArray[5], "yyyy-MM-dd HH:mm");
                lTimeStamp = lTimeStamp + offset * HOUR_MILL_SECONDS;
                break;
            case Day:
                lTimeStamp = getLongFromTime(currTimeArray[0] + "-" + (currTimeArray[1] + 1) + "-" + currTimeArray[2] + " " + currTimeArray[3] + ":" + currTimeArray[4] + ":" + currTimeArray[5], "yyyy-MM-dd HH:mm");
                // This adds offset times 24 hours to the minute-truncated time and keeps its hour
                // and minute; unlike getBeginTime, it does not move to midnight.
                lTimeStamp = lTimeStamp + offset * DAY_MILL_SECONDS;
                break;
            case Week:
                lTimeStamp = getLongFromTime(currTimeArray[0] + "-" + (currTimeArray[1] + 1) + "-" + currTimeArray[2] + " " + currTimeArray[3] + ":" + currTimeArray[4] + ":" + currTimeArray[5], "yyyy-MM-dd HH:mm");
                // getBeginTime with a Week unit adds offset times 7 days to the parsed time and
                // applies no further truncation.
                lTimeStamp = getBeginTime(lTimeStamp, unit, offset);
                break;
            case Month:
                // Only the year, the 0-based month and the day come back from addOrMinusMonths.
                int[] startTimeArray = addOrMinusMonths(currTimeArray, offset);
                // Year, month and the clamped day of month come from the shifted calendar; time of
                // day still comes from the original timestamp.
                lTimeStamp = getLongFromTime(startTimeArray[0] + "-" + (startTimeArray[1] + 1) + "-" + startTimeArray[2] + " " + currTimeArray[3] + ":" + currTimeArray[4] + ":" + currTimeArray[5], "yyyy-MM-dd HH:mm");
                break;
            case Year:
                // Shifted as months too, so Feb 29 plus one year clamps to Feb 28.
                int[] yearTimeArray = addOrMinusMonths(currTimeArray, offset * 12);
                lTimeStamp = getLongFromTime(yearTimeArray[0] + "-" + (yearTimeArray[1] + 1) + "-" + yearTimeArray[2] + " " + currTimeArray[3] + ":" + currTimeArray[4] + ":" + currTimeArray[5], "yyyy-MM-dd HH:mm");
                break;
            default:
                lTimeStamp = timestamp;
                break;
        }
        return lTimeStamp;
    }

    /**
     * addOrMinusMonths 获取对应月数之间，前或后几个月
     *
     * @param currTimeArray 当前时间
     * @param offset        时间偏移量，int值
     * @return
     */
    private static int[] addOrMinusMonths(int[] currTimeArray, int offset) {
        int[] startTimeArray = new int[3];
        Calendar cal = Calendar.getInstance();
        // set(y, m, d) leaves the current time of day in the calendar, but only the date fields
        // are read back, so the time does not reach the result. add carries across years, so month
        // 11 plus 1 gives month 0 of the next year.
        cal.set(currTimeArray[0], currTimeArray[1], currTimeArray[2]);
        cal.add(Calendar.MONTH, offset);
        startTimeArray[0] = cal.get(Calendar.YEAR);
        startTimeArray[1] = cal.get(Calendar.MONTH);
        startTimeArray[2] = cal.get(Calendar.DAY_OF_MONTH);

        return startTimeArray;
    }

    /**
     * getCurrTimeArray 根据毫秒值获取时间数组表示 {"年","月","日","时","分","秒"}， 不带其它部分
     *
     * @param timestamp 毫秒值
     * @return
     */
    private static int[] getCurrTimeArray(long timestamp) {
        int[] dateArray = new int[6];
        // Extraction is pinned to GMT+08:00 whatever the device zone is. The month at index 1 is
        // 0-based, so January is 0.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTimeInMillis(timestamp);
        dateArray[0] = calendar.get(Calendar.YEAR);
        dateArray[1] = calendar.get(Calendar.MONTH);
        dateArray[2] = calendar.get(Calendar.DAY_OF_MONTH);
        dateArray[3] = calendar.get(Calendar.HOUR_OF_DAY);
        dateArray[4] = calendar.get(Calendar.MINUTE);
        dateArray[5] = calendar.get(Calendar.SECOND);
        return dateArray;
    }

    /**
     * getBeginTime 获取相对开始时间的偏移量对应的毫秒值
     *
     * @param startTimestamp 开始毫秒值
     * @param unit           偏移量单位 支持秒、分、时、天、周、月、年
     * @param size           偏移量，0是不偏移，大于0是正向偏移，小于0是负向偏移
     * @return 生成有偏移量的毫秒值
     */
    public static long getBeginTime(long startTimestamp, String unit, int size) {
        Calendar cal = Calendar.getInstance();
        // The calendar works in the default time zone. No case resets milliseconds, so every
        // result keeps the input's millisecond part.
        cal.setTimeInMillis(startTimestamp);
        switch (DateUnit.match(unit)) {
            case Second:
                // Second ignores size and returns the input unchanged.
                break;
            case Minute:
                cal.add(Calendar.MINUTE, size);
                cal.set(Calendar.SECOND, 0);
                break;
            case Hour:
                // For add, Calendar.HOUR moves whole hours just as HOUR_OF_DAY would, crossing
                // midnight when needed.
                cal.add(Calendar.HOUR, size);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                break;
            case Day:
                cal.add(Calendar.DATE, size);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                break;
            case Week:
                // Week only shifts by whole weeks; it does not snap to a weekday or to midnight.
                cal.add(Calendar.DAY_OF_WEEK, size * 7);
                break;
            case Month:
                // For example, Mar 15 10:20:30 with size -1 becomes Feb 1 00:00:00. add runs
                // before the day is set to 1, so month-length clamping cannot affect the result.
                cal.add(Calendar.MONTH, size);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                break;
            case Year:
                cal.add(Calendar.YEAR, size);
                cal.set(Calendar.MONTH, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                break;
        }
        return cal.getTimeInMillis();
    }

    /**
     * 获取对应时间戳的结束时间, size为偏移量
     *
     * @param startTimestamp 传入的时间戳
     * @param unit           时间单位 支持秒、分、时、天、周、月、年
     * @param size           偏移量
     * @return
     */
    public static long getEndTime(long startTimestamp, String unit, int size) {
        Calendar cal = Calendar.getInstance();
        // This mirrors getBeginTime but sets each field to its maximum instead of zero.
        // Milliseconds stay those of the input, so the end is 23:59:59 plus the input's
        // milliseconds.
        cal.setTimeInMillis(startTimestamp);

        switch (DateUnit.match(unit)) {
            case Second:
                break;
            case Minute:
                cal.add(Calendar.MINUTE, size);
                cal.set(Calendar.SECOND, 59);
                break;
            case Hour:
                cal.add(Calendar.HOUR, size);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                break;
            case Day:
                cal.add(Calendar.DATE, size);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                break;
            case Week:
                cal.add(Calendar.DAY_OF_WEEK, size * 7);
                break;
            case Month:
                cal.add(Calendar.MONTH, size);
                // The year and month must be read after add. The +1 turns Calendar's 0-based month
                // into the 1-based month that getLastDayMonthByYear expects. For example, Jan 31
                // with size 1 lands on the last day of February, 28 or 29 depending on the year.
                cal.set(Calendar.DAY_OF_MONTH, getLastDayMonthByYear(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1));
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                break;
            case Year:
                cal.add(Calendar.YEAR, size);
                // Month 11 is December, so the day set next is always 31.
                cal.set(Calendar.MONTH, 11);
                cal.set(Calendar.DAY_OF_MONTH, getLastDayMonthByYear(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1));
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                break;
        }
        return cal.getTimeInMillis();
    }

    /**
     * 根据传入的时间返回对应的时间戳
     *
     * @param time   2018-01-01 10:10:10
     * @param format yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static long getLongFromTime(String time, String format) {
        Date d = null;

        try {
            // The pattern is parsed in the device's default zone. parse reads from the start of
            // the text and ignores any text left after the pattern is used up, and the callers
            // above rely on this to drop seconds.
            SimpleDateFormat sf = new SimpleDateFormat(format);
            d = sf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d.getTime();
    }

    /**
     * 按指定格式格式化时间戳，并返回对应的时间
     *
     * @param time
     * @return String
     */
    public static String paseStamp2Date(String time, String format) {
        // time must be decimal epoch milliseconds, because new Long throws NumberFormatException
        // on any other text and nothing here catches it. The output is rendered in GMT+08:00
        // whatever the device zone is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        //设置时区
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        //Long类型的时间戳
        Long longTime = new Long(time);
        //解析Long类型的时间戳
        String date_laterLong = simpleDateFormat.format(new Date(longTime));
        return date_laterLong;
    }


    /**
     * @param
     * @return
     * @Description: 根据给定的年份得到该年第一天的Date
     */
    public static Date getYearFirst(int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() wipes every field, including the time and milliseconds, so with only YEAR set
        // the result is Jan 1 00:00:00.000 of that year in the default zone.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        return calendar.getTime();
    }

    /**
     * @param
     * @return
     * @Description: 根据给定的年份得到该年最后一天的Date
     */
    public static Date getYearLast(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // roll changes DAY_OF_YEAR without touching YEAR, so rolling day 1 back by one wraps to
        // the year's last day, Dec 31 00:00:00.000.
        calendar.roll(Calendar.DAY_OF_YEAR, -1);

        return calendar.getTime();
    }

    /**
     * @param
     * @return
     * @Description: 根据给定的年月得到最后一天的Date
     */
    public static Date getLastDayOfMonthByYear(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // The month argument is 1-based, hence the -1. getActualMaximum uses the year that was
        // set, so February of a leap year yields the 29th at 00:00:00.000.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));

        return calendar.getTime();
    }

    /**
     * @param
     * @return
     * @Description: 根据给定的年月得到该月最后一天是那一天
     */
    public static int getLastDayMonthByYear(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);

        // This works like getLastDayOfMonthByYear but returns only the day number; getEndTime
        // calls it with a 1-based month.
        return calendar.getActualMaximum(Calendar.DATE);
    }

    public static String formatDate(Date date) {
        SimpleDateFormat format;
        // A null date formats today's date.
        if (date == null) {
            date = new Date();
        }
        format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 时间戳转时间
     *
     * @param millisecond
     * @return
     */
    public static String formatLong(long millisecond) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millisecond));
    }

    /**
     * 将时间戳按给定格式的精度截断，失败时返回原值
     *
     * @param stringDate
     * @param formate
     * @return
     */
    public static long formatLong(long stringDate, String formate) {
        long longdate = stringDate;
        // Formatting and then parsing with the same pattern drops every field the pattern lacks.
        // With yyyy-MM, any moment in March returns Mar 1 00:00:00.000 in the default zone. If the
        // pattern is invalid or parsing fails, the input is returned unchanged.
        try {
            SimpleDateFormat format = new SimpleDateFormat(formate);
            String str = format.format(new Date(stringDate));
            longdate = format.parse(str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return longdate;
    }

    public static String formatLong2(long millisecond, String dateFormat) {
        String dateString = "";
        try {
            // An invalid pattern throws IllegalArgumentException, which is caught here, so the
            // method returns the empty string.
            dateString = new SimpleDateFormat(dateFormat).format(new Date(millisecond));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * 获取当前年份
     *
     * @return
     */
    public static int getCurrYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 获取某时间在一年中是第几周
     *
     * @param date
     * @return
     */
    public static int getWeekOfYear(Date date) {
        Calendar calendar = new GregorianCalendar();
        // Weeks start on Monday, and a week belongs to a year only if all seven of its days lie in
        // that year. Days before the first full Monday-to-Sunday week therefore report the
        // previous year's last week number.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(7);
        calendar.setTime(date);

        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 查询某年有多少周
     *
     * @param year
     * @return
     */
    public static int getMaxWeekNumOfYear(int year) {
        Calendar calendar = new GregorianCalendar();
        // The week holding Dec 31 starts on or before Dec 31, so under the seven-day rule it can
        // never be week 1 of the next year. Its number is therefore the year's week count.
        calendar.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
        return getWeekOfYear(calendar.getTime());
    }

    /**
     * 取得某年某周的第一天
     *
     * @param year 某一年
     * @param week 第多少周
     * @return
     */
    public static Date getFirstDayOfWeek(int year, int week) {
        // week is an offset from the first week. Week 0 gives the Monday of the week that holds
        // the year's start day, and week 1 the Monday seven days later. If that start day is Jan 1
        // on a Wednesday, week 0 returns the Monday two days earlier, in the previous year.
        Calendar calendar = (GregorianCalendar) getFirstDayOfWeek(year).clone();
        calendar.add(Calendar.DATE, week * 7);
        return getFirstDayOfWeek(calendar.getTime());
    }

    /**
     * 取得某年某周的最后一天
     *
     * @param year 某一年
     * @param week 第多少周
     * @return
     */
    public static Date getLastDayOfWeek(int year, int week) {
        // This steps through weeks like getFirstDayOfWeek(int, int) but ends on the Sunday of the
        // chosen week.
        Calendar calendar = (GregorianCalendar) getFirstDayOfWeek(year).clone();
        calendar.add(Calendar.DATE, week * 7);
        return getLastDayOfWeek(calendar.getTime());
    }

    /**
     * 取得某年第一周的第一天
     * 若1月1号是周五、周六或周日，则第一周从其后的第一个周一开始，否则从1月1号开始
     *
     * @param year 某一年
     * @return
     */
    public static Calendar getFirstDayOfWeek(int year) {
        Calendar calendar = new GregorianCalendar();
        calendar.set(year, 0, 1, 0, 0, 0);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. If Jan 1 falls on Monday through
        // Thursday, the start stays on Jan 1 itself rather than on the Monday before it.
        int todayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        //判断1月1号所在的这周，是否在本年里
        if (todayWeek == 6 || todayWeek == 7 || todayWeek == 1) {
            //是周五,周六,周日
            while (calendar.get(Calendar.DAY_OF_WEEK) != 2) {
                // This moves forward at most three days, to the Monday after a Friday, Saturday or
                // Sunday Jan 1.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        return calendar;
    }

    /**
     * 取得某一天所在的一周中的第一天
     *
     * @param date 某一天
     * @return
     */
    public static Date getFirstDayOfWeek(Date date) {
        Calendar calendar = new GregorianCalendar();
        // The first day of the week must be set before DAY_OF_WEEK, because setting DAY_OF_WEEK
        // resolves within the week that setting defines; with a Sunday start, a Sunday input would
        // map to the following Monday.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);//将每周第一天设为星期一
        calendar.setTime(date);
        //每周的第一天是这周的（当前日期-（星期天是一，星期一是二，星期二是三。。。）+1）
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTime();
    }

    /**
     * 取得某一天所在的一周中的最后一天
     *
     * @param date 某一天
     * @return
     */
    public static Date getLastDayOfWeek(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);//将每周第一天设为星期一
        // Value 8 lies past Saturday; the lenient calendar counts it as 8 minus Monday's 2, that
        // is six days after the week's Monday, which is the Sunday ending that week.
        calendar.setTime(date);
        //每周的最后一天是这周每周的（第一天+六），第一天表示星期一
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 6);
        return calendar.getTime();
    }

    /**
     * 判断某一天是否在一周的末尾四天（周四，周五，周六，周日）
     *
     * @param date
     * @return
     */
    public static boolean isLastDayInYearLastWeek(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int todayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // The values 5, 6, 7 and 1 are Thursday, Friday, Saturday and Sunday; the date's year
        // plays no part in the check.
        if (todayWeek == 5 || todayWeek == 6 || todayWeek == 7 || todayWeek == 1) {
            //是周四,周五,周六,周日
            return true;
        }
        return false;
    }

    /**
     * 取得某一年最后一天
     * @param year 某一年
     * @return
     */
    public static Date getLastDayOfYear(int year) {
        Calendar calendar = new GregorianCalendar();
        // The time is set to midnight, so the result is the start of Dec 31, not its end.
        calendar.set(year, Calendar.DECEMBER, 31, 0, 0, 0);
        return calendar.getTime();

    }

    /**
     * 时间date与date1或date2相差在1000毫秒以内时视为有效，
     * 否则时间在date1与date2之间才为有效时间
     *
     * @param date  传入的日期时间
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isEffectiveDate(Date date, Date date1, Date date2) {
        // The tolerance check runs first, so a date within one second of either bound counts as
        // inside, for example 500 ms before date1. Otherwise after and before are strict and
        // assume date1 is the earlier bound; with the bounds reversed, only the tolerance check
        // can match.
        if (Math.abs(date.getTime() - date1.getTime()) < 1000 || Math.abs(date.getTime() - date2.getTime()) < 1000) {
            return true;
        }
        Calendar dateCalendar = new GregorianCalendar();
        dateCalendar.setTime(date);
        Calendar date1Calendar = new GregorianCalendar();
        date1Calendar.setTime(date1);
        Calendar date2Calendar = new GregorianCalendar();
        date2Calendar.setTime(date2);

        if (dateCalendar.after(date1Calendar) && dateCalendar.before(date2Calendar)) return true;
        return false;
    }

    /**
     * 根据时间表达式，匹配时间，用于时间选择器的表达式限制
     * 1，月表达式，匹配时只选择月份进行匹配
     * 2，日表达式，匹配时只取日份进行匹配
     * 3，时表达式，匹配时只取时份进行匹配
     *
     * @param compareTimeValue 比较的时间值
     * @param timeExpression   时间表达式
     * @return boolean
     */
    public static boolean isMatchExpressionTime(DateValue compareTimeValue, String timeExpression) {
        // A null or empty expression never matches.
        if (TextUtils.isEmpty(timeExpression)) return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // format(Object) accepts the long milliseconds from getTime(). A DateValue with no date
        // gives 0, which formats as the epoch in the default zone.
        String newDate = format.format(compareTimeValue.getTime());
        try {
            // Spaces, a le: marker and full-width commas are normalised, so day[ 1，15 ] becomes
            // day[1,15].
            timeExpression = timeExpression.replace(" ", "").replace("le:", "").replace("，", ",");
            String flag = "";
            String minString;
            String maxString;
            String currentString;
            int min;
            int max;
            int current;
            if (timeExpression.startsWith("month[") || timeExpression.startsWith("month(")) {
                // The bracket kind is not checked, so [ and ( both give inclusive bounds. min is
                // the text from after the prefix up to the comma, and max is the text from after
                // the comma up to the last character. Without a comma, substring throws, and the
                // catch returns false.
                minString = timeExpression.substring(6, timeExpression.indexOf(","));
                maxString = timeExpression.substring(timeExpression.indexOf(",") + 1, timeExpression.length() - 1);
                // flag takes two digits from the yyyy-MM-dd HH:mm:ss text: characters 5 to 7 hold
                // the 1-based month, 8 to 10 the day and 11 to 13 the hour.
                flag = newDate.substring(5, 7);
            } else if (timeExpression.startsWith("day[") || timeExpression.startsWith("day(")) {
                minString = timeExpression.substring(4, timeExpression.indexOf(","));
                maxString = timeExpression.substring(timeExpression.indexOf(",") + 1, timeExpression.length() - 1);
                flag = newDate.substring(8, 10);
            } else if (timeExpression.startsWith("hour(") || timeExpression.startsWith("hour[")) {
                minString = timeExpression.substring(5, timeExpression.indexOf(","));
                maxString = timeExpression.substring(timeExpression.indexOf(",") + 1, timeExpression.length() - 1);
                flag = newDate.substring(11, 13);
            } else {
                return false;
            }
            if (flag.startsWith("0")) {// 原始为05时，取5进行比较
                if (flag.endsWith("0")) {// 原始为00时
                    flag = "0";
                } else {
                    flag = flag.replace("0", "");
                }
            }

            // For example, day[1,15] on the 5th gives a flag of 05, which becomes 5, and since 1
            // <= 5 <= 15 the method returns true.
            min = SafeParser.safeToInt(minString);
            max = SafeParser.safeToInt(maxString);
            current = SafeParser.safeToInt(flag);
            return current >= min && current <= max;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
