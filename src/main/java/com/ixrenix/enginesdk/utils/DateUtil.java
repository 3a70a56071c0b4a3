package com.ixrenix.enginesdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps of the engine's files, logs and signed requests.
 */
public final class DateUtil {
    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static String getYMDHMS() {
        return now("yyyyMMddHHmmss");
    }

    public static String getHMS() {
        return now("HHmmss");
    }

    public static String getYMD() {
        return now("yyyyMMdd");
    }

    public static String getStandardDate() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    /** The HTTP date (RFC 1123, GMT) that the signed requests carry. */
    public static String gmtNow() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
