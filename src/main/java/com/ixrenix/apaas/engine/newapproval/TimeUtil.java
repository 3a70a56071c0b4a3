/*
 * Turns a millisecond timestamp string into a display label relative to now. Within the current
 * hour of today it gives a minutes-ago or just-now label, and later today a 12-hour clock time.
 * Yesterday or the day before gives a translated day label plus that clock time, and anything else
 * gives the full date and minute. The day checks compare calendar year, month and day against the
 * current date in the default time zone.
 */
package com.ixrenix.apaas.engine.newapproval;

import android.content.Context;
import android.text.format.DateUtils;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化
 */

public class TimeUtil {
    private static final String TAG = "TimeUtil";

    private static final boolean DEBUG = false;

    public static String secondToTime(Context context, String timeStamp) {

        if(isBlank(timeStamp)){
            return "";
        }

        Date nowDate = new Date();
        // A non-numeric string makes BigDecimal throw NumberFormatException, which is not caught
        // here.
        BigDecimal bigDecimal = new BigDecimal(timeStamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String finalDate = simpleDateFormat.format(bigDecimal.longValue());

        // Elapsed whole seconds; hours and minute are its hour-of-day and minute-of-hour parts, so
        // 5400 seconds gives hours 1 and minute 30, choosing the clock time.
        long secondTime = nowDate.getTime() / 1000 - bigDecimal.longValue() / 1000;
        long hours = secondTime % (60 * 60 * 24) / (60 * 60);
        long minute = secondTime % (60 * 60) / 60;

        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("a hh:mm");
        String today = simpleDateFormat2.format(bigDecimal.longValue());
        if (DateUtils.isToday(bigDecimal.longValue())) {
            if (hours >= 1) {
                finalDate = today;
            } else {
                // Under two minutes gives the translated just-now label; 300 seconds gives minute
                // 5 and a label of 5 followed by the translated minutes-ago suffix.
                if (minute < 2) {
                    finalDate = MultiLanguageKt.translate("刚刚");
                } else if (minute < 60) {
                    finalDate = minute + MultiLanguageKt.translate("分钟前");
                }
            }
        } else if (isYesterday(bigDecimal.longValue())) {
            finalDate = MultiLanguageKt.translate("昨天") + today;
        } else if (isTheDayBeforeYesterday(bigDecimal.longValue())) {
            finalDate = MultiLanguageKt.translate("前天") + today;
        }
        return finalDate;
    }

    //判断给定的时间是否为昨天
    public static boolean isYesterday(long time)
    {
        Calendar yesterday = Calendar.getInstance();
        Calendar pTime = Calendar.getInstance();
        pTime.setTimeInMillis(time);
        // Calendar.add rolls over month and year, so on 1 January the day compared is 31 December
        // of the previous year.
        yesterday.add(Calendar.DATE, -1);
        return (yesterday.get(Calendar.YEAR) ==  pTime.get(Calendar.YEAR) && yesterday
                .get(Calendar.MONTH) == pTime.get(Calendar.MONTH) && yesterday
                .get(Calendar.DAY_OF_MONTH) == pTime.get(Calendar.DAY_OF_MONTH));
    }

    //判断给定的时间是否为前天
    public static boolean isTheDayBeforeYesterday(long time)
    {
        Calendar theDayBeforeYesterday = Calendar.getInstance();
        Calendar pTime = Calendar.getInstance();
        pTime.setTimeInMillis(time);
        theDayBeforeYesterday.add(Calendar.DATE, -2);
        return (theDayBeforeYesterday.get(Calendar.YEAR) ==  pTime.get(Calendar.YEAR) && theDayBeforeYesterday
                .get(Calendar.MONTH) == pTime.get(Calendar.MONTH) && theDayBeforeYesterday
                .get(Calendar.DAY_OF_MONTH) == pTime.get(Calendar.DAY_OF_MONTH));
    }

    public static boolean isBlank(String content) {
        return content == null || content.trim().length() == 0;
    }
}
