/*
 * Formats times and counts for display. commentTime turns a millisecond timestamp string into a
 * today, yesterday or full-date label, using the platform's DateUtils.isToday and isYesterday.
 * isBlank guards against empty input, and parseCounts shortens large counts to units of ten
 * thousand.
 */
package com.ixrenix.quarora.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkMomentsTimeUtil {
    private static final String TAG = WorkMomentsTimeUtil.class.getSimpleName();

    /**
     * 时间格式转换
     * 格式：今天 11:11、昨天 10:19，其余为 yyyy-MM-dd HH:mm
     */
    public static String commentTime(Context context, String time) {
        if(isBlank(time)) {
            return "";
        }
        Date currentDate =new Date();
        // time must be a decimal number of epoch milliseconds: a non-numeric string makes
        // BigDecimal throw NumberFormatException, and longValue() drops any fraction.
        BigDecimal bigTime = new BigDecimal(time);
        // The full date and time is the fallback label, replaced below only for today and
        // yesterday; SimpleDateFormat uses the default time zone and locale.
        String cTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.valueOf(bigTime.longValue()));
        long second = currentDate.getTime()/1000 - bigTime.longValue()/1000;

        long hours = second%86400/3600;
        long min = second%3600/60;
        String hoursMin = new SimpleDateFormat(" HH:mm").format(Long.valueOf(bigTime.longValue()));
        if(DateUtils.isToday(bigTime.longValue())) {
            cTime = MultiLanguageKt.translate("今天 ") + hoursMin ;
        } else if(isYesterday(bigTime.longValue())) {
            cTime = MultiLanguageKt.translate("昨天 ") + hoursMin;
        } else {
            isTheDayBeforeYesterday(bigTime.longValue());
        }
        return cTime;
    }

    /**
     * 判断是否为昨天
     */
    public static boolean isYesterday(long millis) {
        Calendar today = Calendar.getInstance();
        Calendar someDate = Calendar.getInstance();
        someDate.setTimeInMillis(millis);
        // Stepping the calendar back one day handles month and year rollover, e.g. on 1 March it
        // becomes 28 or 29 February, so year, month and day must all be compared.
        today.add(Calendar.DAY_OF_MONTH, -1);
        boolean isYesterday = (today.get(Calendar.YEAR) == someDate.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == someDate.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == someDate.get(Calendar.DAY_OF_MONTH));
        return isYesterday;
    }

    /**
     * 判断是否为前天
     */
    public static boolean isTheDayBeforeYesterday(long millis) {
        Calendar today = Calendar.getInstance();
        Calendar someDate = Calendar.getInstance();
        someDate.setTimeInMillis(millis);
        today.add(Calendar.DAY_OF_MONTH, -2);
        boolean isTheDayBeforeYesterday = (today.get(Calendar.YEAR) == someDate.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == someDate.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == someDate.get(Calendar.DAY_OF_MONTH));
        return isTheDayBeforeYesterday;
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isBlank(String str) {
        return null == str || str.trim().length() == 0;
    }

    /**
     * 计数转换，满一万以 w 为单位
     */
    public static String parseCounts(int count){
        // Zero shows as an empty string rather than "0".
        if(count==0){
            return "";
        }else if(count<10000){
            return count+"";
        }else if(count>99999){
            return "9.9w+";
        }else {
            // Keeps the first three characters of the quotient, truncating rather than rounding,
            // e.g. 12345 gives "1.2345", then "1.2w"; 19999 gives "1.9w".
            return (count/10000f+"").substring(0,3)+"w";
        }
    }

}
