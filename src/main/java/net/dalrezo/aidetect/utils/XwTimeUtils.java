/*
 * Formats epoch-millisecond strings as dates in a fixed UTC+8 zone, and throttles three separate
 * kinds of user action. Each throttle keeps its own static last-call time and compares the current
 * clock against it.
 */
package net.dalrezo.aidetect.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class XwTimeUtils {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static long lastClickTime = 0;
    private static long lastShowTime = 0;
    private static long lastSubmitTime = 0;

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static final int MIN_ON_CLICK_DELAY_TIME = 500;

    /**
     * Parses stamp_time as milliseconds since the epoch and formats it in GMT+08:00 whatever the
     * device zone is. For example, "0" with DATE_TIME_FORMAT gives "1970-01-01 08:00:00". A null,
     * non-numeric or invalid pattern makes the method print the stack trace and return an empty
     * string.
     */
    public static String paseStamp2Date(String stamp_time,String mPattern) {
        String str = "";
        SimpleDateFormat sdf = new SimpleDateFormat(mPattern);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        try {
            long lt = Long.valueOf(stamp_time);
            str = sdf.format(new Date(lt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns true when at least 1000 ms have passed since the previous call, and false for a
     * faster repeat. The time is stored even when false is returned. Calls at 0, 600 and 1200 ms
     * give true, false, false, because each gap is 600 ms.
     */
    public static boolean isFastSubmitClick() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSubmitTime >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            flag = false;
        }
        lastSubmitTime = currentTime;
        return flag;
    }

    /**
     * Same 1000 ms rule as isFastSubmitClick, with its own timestamp, so submit and photo calls do
     * not throttle each other.
     */
    public static boolean isFastTakePhotoClick() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            flag = false;
        }
        lastClickTime = currentTime;
        return flag;
    }

    /**
     * Same rule again with a third independent timestamp, lastShowTime.
     */
    public static boolean isFastToastClick() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastShowTime >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        } else {
            flag = false;
        }
        lastShowTime = currentTime;
        return flag;
    }

}
