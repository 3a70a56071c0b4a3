/*
 * Turns a millisecond timestamp into a short label relative to now. Earlier today but within the
 * hour it gives minutes ago, and earlier than that a time of day. Yesterday or the day before
 * gives that day's word plus the time, and anything else gives a full date and time. The two day
 * checks compare calendar dates in the default time zone, not elapsed hours.
 */
package com.ixrenix.apaas.engine.approval;

import android.content.Context;
import android.text.format.DateUtils;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    private static final String TAG = "TimeUtil";
    private static final boolean DEBUG = false;

    public static String secondToTime(Context context, String timestamp) {
        if (isBlank(timestamp)) {
            return "";
        }
        final Date currData = new Date();
        final BigDecimal timestamp2 = new BigDecimal(timestamp);
        final String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(timestamp2.longValue());
        // Both values are cut to whole seconds before subtracting, and hours and minutes are then
        // the remainders within a day and within an hour. Example: a stamp 600000 ms ago gives
        // diff 600, hours 0 and minutes 10, so the result is "10" followed by the translated
        // suffix.
        long diff = currData.getTime() / 1000 - timestamp2.longValue() / 1000;
        long hours = diff % (24 * 60 * 60) / (60 * 60);
        long minutes = diff % (60 * 60) / 60;
        String dateStringContent = new SimpleDateFormat("a hh:mm").format(timestamp2.longValue());
        if (DateUtils.isToday(timestamp2.longValue())) {
            if (hours >= 1) {
                return dateStringContent;
            } else if (minutes < 2) {
                return MultiLanguageKt.translate("刚刚");
            } else if (minutes < 60) {
                return String.valueOf(minutes) + MultiLanguageKt.translate("分钟前");
            }
        } else if (isYesterday(timestamp2.longValue())) {
            return MultiLanguageKt.translate("昨天") + dateStringContent;
        } else if (isTheDayBeforeYesterday(timestamp2.longValue())) {
            return MultiLanguageKt.translate("前天") + dateStringContent;
        } else {
            return dateString;
        }
        return "";
    }

    public static boolean isYesterday(long time) {
        Calendar today = Calendar.getInstance();
        Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(time);

        // Stepping back through Calendar.add rolls over months and years, so on March 1 a stamp
        // from the last day of February counts as yesterday.
        today.add(Calendar.DATE, -1);

        return today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH)
                && today.get(Calendar.DATE) == otherDay.get(Calendar.DATE);
    }

    public static boolean isTheDayBeforeYesterday(long time) {
        Calendar today = Calendar.getInstance();
        Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(time);

        today.add(Calendar.DATE, -2);

        return today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH)
                && today.get(Calendar.DATE) == otherDay.get(Calendar.DATE);
    }

    public static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0);
    }
}
