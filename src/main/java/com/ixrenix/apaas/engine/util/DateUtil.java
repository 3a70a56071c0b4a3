/*
 * Static helpers that convert between date strings, Date objects and millisecond timestamps using
 * SimpleDateFormat patterns. Each method builds a new formatter per call, so no formatter is
 * shared between threads. Some methods fix the zone to GMT+08:00 and others use the device default
 * zone. Failures come back differently: -1, null, an empty string or a thrown exception.
 */
package com.ixrenix.apaas.engine.util;

import com.ixrenix.apaas.servicese.truetime.TrueTimeService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    private static final String TAG = "DateUtil";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";

    public static final String DATE_HOUR_FORMAT = "HH:mm";

    /**
     * 比较两个时间字符串相差的秒数，解析失败返回-1
     */
    public static long compareSecond(String time1, String time2, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date d1;
        Date d2;
        try {
            d1 = simpleDateFormat.parse(time1);
            d2 = simpleDateFormat.parse(time2);
            // Result is time1 minus time2 in whole seconds, truncated by integer division:
            // 10:00:05 against 10:00:00 gives 5, the reverse gives -5.
            return (d1.getTime() - d2.getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * xuanwu时间戳转string
     */
    public static String getIxreNixTime(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // The true-time text is read as epoch milliseconds and formatted in the device default
        // zone; a non-numeric value throws NumberFormatException.
        return simpleDateFormat.format(new Date(Long.parseLong(TrueTimeService.getTrueTime())));
    }

    /**
     * 按东八区格式化本机当前时间
     */
    public static String getTime2PreciseMin(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format); //初始化Formatter的转换格式。
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        long timestamp = System.currentTimeMillis();
        return formatter.format(new Date(timestamp));
    }


    /**
     * 将指定格式String的date转long时间戳
     *
     * @return date 时间戳
     */
    public static long getLongFromTime(String format_time, String format) {
        // Parsed in the device default zone, so the same text can yield different timestamps on
        // devices set to different zones.
        SimpleDateFormat formatter = new SimpleDateFormat(format); //初始化Formatter的转换格式。
        Date date = null;
        try {
            date = formatter.parse(format_time);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        return date.getTime();
    }

    /**
     * 将指定格式String的date转时间
     */
    public static Date str2Date(String input_time, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format); //初始化Formatter的转换格式。
        Date format_time = null;
        try {
            // On a parse failure the method returns null, so callers must check before use.
            format_time = formatter.parse(input_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format_time;
    }

    /**
     * 将时间戳转为时间字符串
     *
     * @param format 要格式化的格式,eg:yyyy-MM-dd HH:mm:ss
     */
    public static String paseStamp2Date(String stamp, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String stampDate = "";
        try {
            // A non-numeric stamp is caught here and yields an empty string.
            Long timestamp = Long.valueOf(stamp);
            stampDate = sdf.format(new Date(timestamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stampDate;
    }

    /**
     * 将时间字符串转为时间戳
     */
    public static long date2Stamp(String timeStr, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // Unlike getLongFromTime, this parses in GMT+08:00 and lets ParseException reach the
        // caller.
        return sdf.parse(timeStr).getTime();
    }
}
