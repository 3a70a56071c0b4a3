/*
 * Static helpers convert between date strings, millisecond timestamps and Date objects using
 * SimpleDateFormat patterns such as the two constants below. Each call builds its own
 * SimpleDateFormat, so no formatter instance is shared between calls. Parsing uses the device
 * default time zone, while getTime2PreciseMin and paseStamp2Date format in a fixed GMT+08:00.
 * getCurrentDate and getCurrentEndDate take today's date from the TrueTimeService clock through
 * getIxreNixTime(String). Parse failures are printed and become -1 or the device time instead of
 * being thrown.
 */
package ixrenix.quarora.workreports.util;

import android.content.Context;

import com.ixrenix.apaas.servicese.truetime.TrueTimeService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil 	{
	public static final String DATE_FORMAT_MINUTE = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * 比较两个时间的时间差，单位是秒，dateFormat格式如：DateUtil.DATE_FORMAT_MINUTE
     * @param firstTime
     * @param secondTime
     * @param dateFormat
     * @return
     */
    public static long compareSecond(String firstTime, String secondTime, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            Date dateFirst = sdf.parse(firstTime);
            Date dateSecond = sdf.parse(secondTime);
            // Integer division truncates toward zero, so 1999 ms becomes 1 and -1999 ms becomes
            // -1; the result is negative when firstTime is earlier than secondTime.
            long result = (dateFirst.getTime() - dateSecond.getTime()) / (1000);
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure of either string is reported as -1.
            return -1;
        }

    }


    public static long getIxreNixTime(){
        long time;
        try {
            // Any Exception from TrueTimeService falls back to the device clock, so this overload
            // always returns a value.
            time = TrueTimeService.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            time = System.currentTimeMillis();
        }
        return time;
    }

    public static String getIxreNixTime(String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Unlike the no-argument overload, nothing here catches a failure: a string that
        // Long.parseLong rejects throws NumberFormatException to the caller. The formatter keeps
        // the default time zone.
        Date xianwancurrentTime = new Date(Long.parseLong(TrueTimeService.getTrueTime()));
        String curTime = sdf.format(xianwancurrentTime);
        return curTime;
    }

    /**
     * 按指定格式获取当前时间(GMT+8)
     * @return
     */
    public static String getTime2PreciseMin(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // A fixed offset, so the output ignores the device's own time zone setting.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        long time = System.currentTimeMillis();
        String t = sdf.format(new Date(time));
        return t;
    }

    public static long getLongFromTime(String time,String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            // Parsed in the default time zone; an unparseable string returns -1 instead of a
            // timestamp.
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        return date.getTime();
    }



    public static String paseStamp2Date(String stamp, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // stamp must be a decimal count of milliseconds; anything else throws
        // NumberFormatException.
        Long timestamp = new Long(stamp);
        String d = sdf.format(new Date(timestamp));
        return d;
    }

    /**
     * 返回date当天和6天后的日期
     * @param date
     * @return yyyy-MM-dd
     */
    public static String[] getWeekFirstAndLastDay(Date date){
        if (date==null){
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long longWeekFirstDay = date.getTime();
        Date weekFirstDay = new Date(longWeekFirstDay);
        // 6*24*60*60*1000 is 518,400,000, which fits in an int, so the product doesn't overflow
        // before it is added to the long. A date on a Monday yields that Monday and the following
        // Sunday.
        Date weekLastDay = new Date(longWeekFirstDay+(6*24*60*60*1000));
        String w1String = dateFormat.format(weekFirstDay);
        String w2String = dateFormat.format(weekLastDay);
        return new String[]{w1String,w2String};
    }

    /**
     * 获取当天开始时间 yyyy-MM-dd 00:00:00 的时间戳
     * @param context
     * @return
     */
    public static long getCurrentDate(Context context){
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving midnight of the
        // true-time day in the default zone.
        String curTime = getIxreNixTime("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(curTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails; it returns the current device time, not midnight.
        return new Date().getTime();
    }

    /**
     * 获取当天结束时间 yyyy-MM-dd 23:59:59 的时间戳
     * @param context
     * @return
     */
    public static long getCurrentEndDate(Context context){
        // The result is 23:59:59.000 of the true-time day, so the final 999 ms of the day fall
        // after it.
        String curTime = getIxreNixTime("yyyy-MM-dd")+" 23:59:59";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(curTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date().getTime();

    }


    public static Date getLastYearTime(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add clamps the day of month, so 29 February becomes 28 February of the previous
        // year.
        calendar.add(Calendar.YEAR,-1);
        return calendar.getTime();
    }

}
