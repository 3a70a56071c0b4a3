/*
 * Turns relative-date expressions (a prefix followed by parenthesized values, such as one or two
 * offsets) into concrete "yyyy-MM-dd HH:mm" strings. parseDate chooses a branch by prefix and
 * splits the text inside the parentheses at the comma into a start part and an end part. Each part
 * is resolved as a full date, a year-month, or a numeric offset from the current moment. The
 * offset paths use the clock getters, getTime and the relative and add helpers further down. No
 * state is kept, so every call reads the clock again.
 */
package com.ixrenix.apaas.widget.view.date;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Every member is static, so the class is used without instances.
 */
public class ParseRelativeDateUtil {

    /**
     * Matches on prefix only, so text such as "days(1)" or "yearly" also counts. The argument must
     * be non-null, because startsWith is called on it directly.
     */
    public static boolean isRelativeDate(String datePara) {
        if (datePara.startsWith("day") || datePara.startsWith("hour") || datePara.startsWith("minute")
                || datePara.startsWith("year") || datePara.startsWith("month")) {
            return true;
        }
        return false;
    }

    /**
     * @param date 相对时间字符串
     * @return 固定时间集合（开始时间、结束时间）
     **/
    public static List<String> parseDate(String date) {
        // Ends up holding a start and an end string in most paths. It holds a single "" when both
        // parts are empty, and the raw input when the prefix is not recognized.
        List<String> list = new ArrayList<>();

        // The current month, day, hour and minute are read once and zero-padded here. They are
        // reused to fill in whatever a partial input leaves out.
        String month = addZero(getMonth());
        String day = addZero(getDay());
        String hour = addZero(getHourOfDay());
        String minte = addZero(getMinute());
        // For the day, hour and minute prefixes alike, a numeric part is applied as a count of
        // days through addDateByDay.
        if (date.startsWith("day") || date.startsWith("hour") || date.startsWith("minute")) {
            if (date.contains(",")) {
                // For "day(-7,0)", datePara1 is the text between "(" and "," ("-7"), and datePara2
                // is the text between "," and ")" ("0").
                int rt1 = date.indexOf("(");
                int rt2 = date.indexOf(",");
                String datePara1 = date.substring(rt1 + 1, rt2).trim();
                String datePara2 = date.substring(rt2 + 1, date.indexOf(")")).trim();
                // When both sides are blank, as in "day(,)", the method returns one empty string
                // instead of two entries.
                if (TextUtils.isEmpty(datePara1) && TextUtils.isEmpty(datePara2)) {
                    list.add("");
                    return list;
                }
                // A single blank side defaults to a zero offset, which resolves to the current
                // moment.
                if (TextUtils.isEmpty(datePara1)) {
                    datePara1 = "0";
                }
                if (TextUtils.isEmpty(datePara2)) {
                    datePara2 = "0";
                }
                // Three dash-separated pieces mean a full yyyy-MM-dd value. The current " HH:mm"
                // is appended unless the part already contains a ":" and so carries its own time.
                if (datePara1.split("-").length == 3) {
                    if (!datePara1.contains(":")) {
                        datePara1 += " " + hour + ":" + minte;
                    }
                    list.add(datePara1);
                } else if (!datePara1.startsWith("-") && datePara1.split("-").length == 2) {
                    datePara1 = datePara1 + "-" + day + " " + hour + ":" + minte;
                    list.add(datePara1);
                } else {
                    // Builds today's date plus the current hour and minute, which drops the
                    // seconds, and parses it back to milliseconds. Double.valueOf allows
                    // fractions, so "1.5" lands 36 hours later.
                    long rt = getTime(getDate() + " " + hour + ":" + minte, "yyyy-MM-dd HH:mm");
                    Date date1 = addDateByDay(new Date(rt), Double.valueOf(datePara1));
                    list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date1));
                }
                // The end part goes through the same three-way resolution as the start part.
                if (datePara2.split("-").length == 3) {
                    if (!datePara2.contains(":")) {
                        datePara2 += " " + hour + ":" + minte;
                    }
                    list.add(datePara2);
                } else if (!datePara2.startsWith("-") && datePara2.split("-").length == 2) {
                    datePara2 = datePara2 + "-" + day + " " + hour + ":" + minte;
                    list.add(datePara2);
                } else {
                    long rt = getTime(getDate() + " " + hour + ":" + minte, "yyyy-MM-dd HH:mm");
                    Date date1 = addDateByDay(new Date(rt), Double.valueOf(datePara2));
                    list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date1));
                }
            } else {
                // Without a comma, the single value is used as both the start and the end, so both
                // entries are equal.
                int rt1 = date.indexOf("(");
                int rt2 = date.indexOf(")");
                String datePara = date.substring(rt1 + 1, rt2).trim();
                if (TextUtils.isEmpty(datePara)) {
                    datePara = "0";
                }
                if (datePara.split("-").length == 3) {
                    if (!datePara.contains(":")) {
                        datePara += " " + hour + ":" + minte;
                    }
                    list.add(datePara);
                    list.add(datePara);
                } else {
                    //相对当前时间转换
                    long rt = getTime(getDate() + " " + hour + ":" + minte, "yyyy-MM-dd HH:mm");
                    Date date1 = addDateByDay(new Date(rt), Double.valueOf(datePara));
                    datePara = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date1);
                    list.add(datePara);
                    list.add(datePara);

                }
            }
        } else if (date.startsWith("year")) {
            if (date.contains(",")) {
                int rt1 = date.indexOf("(");
                int rt2 = date.indexOf(",");
                String datePara1 = date.substring(rt1 + 1, rt2).trim();
                String datePara2 = date.substring(rt2 + 1, date.indexOf(")")).trim();
                if (TextUtils.isEmpty(datePara1) && TextUtils.isEmpty(datePara2)) {
                    list.add("");
                    return list;
                }
                if (TextUtils.isEmpty(datePara1)) {
                    datePara1 = "0";
                }
                if (TextUtils.isEmpty(datePara2)) {
                    datePara2 = "0";
                }
                if (datePara1.split("-").length == 3) {
                    if (!datePara1.contains(":")) {
                        datePara1 += " " + hour + ":" + minte;
                    }
                    list.add(datePara1);
                } else if (!datePara1.startsWith("-") && datePara1.split("-").length == 2) {
                    datePara1 = datePara1 + "-" + day + " " + hour + ":" + minte;
                    list.add(datePara1);
                } else {
                    // Only dates[0] is read from the result, so the type argument does not change
                    // the output here.
                    int[] dates = getYearRelative(Integer.valueOf(datePara1), 0);
                    list.add(dates[0] + "-" + month + "-" + day + " " + hour + ":" + minte);
                }
                if (datePara2.split("-").length == 3) {
                    if (!datePara2.contains(":")) {
                        datePara2 += " " + hour + ":" + minte;
                    }
                    list.add(datePara2);
                } else if (!datePara2.startsWith("-") && datePara2.split("-").length == 2) {
                    datePara2 = datePara2 + "-" + day + " " + hour + ":" + minte;
                    list.add(datePara2);
                } else {
                    int[] dates = getYearRelative(Integer.valueOf(datePara2), 1);
                    list.add(dates[0] + "-" + month + "-" + day + " " + hour + ":" + minte);
                }
            } else {
                int rt1 = date.indexOf("(");
                int rt2 = date.indexOf(")");
                String datePara = date.substring(rt1 + 1, rt2).trim();
                if (TextUtils.isEmpty(datePara)) {
                    datePara = "0";
                }
                if (datePara.split("-").length == 3) {
                    if (!datePara.contains(":")) {
                        datePara += " " + hour + ":" + minte;
                    }
                    list.add(datePara);
                    list.add(datePara);
                } else if (!datePara.startsWith("-") && datePara.split("-").length == 2) {
                    datePara = datePara + "-" + day + " " + hour + ":" + minte;
                    list.add(datePara);
                    list.add(datePara);
                } else {
                    //相对当前时间转换
                    int[] dates = getYearRelative(Integer.valueOf(datePara), 1);
                    datePara = dates[0] + "-" + month + "-" + day + " " + hour + ":" + minte;
                    list.add(datePara);
                    list.add(datePara);

                }
            }
        } else if (date.startsWith("month")) {
            // In the month branch an offset shifts the month, carrying into the year, and the day
            // of month is clamped to fit the target month.
            if (date.contains(",")) {
                int rt1 = date.indexOf("(");
                int rt2 = date.indexOf(",");
                String datePara1 = date.substring(rt1 + 1, rt2).trim();
                String datePara2 = date.substring(rt2 + 1, date.indexOf(")")).trim();
                if (TextUtils.isEmpty(datePara1) && TextUtils.isEmpty(datePara2)) {
                    list.add("");
                    return list;
                }
                if (TextUtils.isEmpty(datePara1)) {
                    datePara1 = "0";
                }
                if (TextUtils.isEmpty(datePara2)) {
                    datePara2 = "0";
                }
                if (datePara1.split("-").length == 3) {
                    if (!datePara1.contains(":")) {
                        datePara1 += " " + hour + ":" + minte;
                    }
                    list.add(datePara1);
                } else if (!datePara1.startsWith("-") && datePara1.split("-").length == 2) {
                    datePara1 = datePara1 + "-" + day + " " + hour + ":" + minte;
                    list.add(datePara1);
                } else {
                    int[] dates = getMonthOfYearRelative(Integer.valueOf(datePara1), 0);
                    // Clamps today's day to the length of the target month. If today is the 31st
                    // and the target month has 30 days, the day becomes "30". For February in a
                    // leap year it becomes "29".
                    String validDay = addZero(Math.min(Integer.parseInt(day), getLastDayOfMonth(dates[0], dates[1])));
                    list.add(dates[0] + "-" + addZero(dates[1]) + "-" + validDay + " " + hour + ":" + minte);
                }
                if (datePara2.split("-").length == 3) {
                    if (!datePara2.contains(":")) {
                        datePara2 += " " + hour + ":" + minte;
                    }
                    list.add(datePara2);
                } else if (!datePara2.startsWith("-") && datePara2.split("-").length == 2) {
                    datePara2 = datePara2 + "-" + day + " " + hour + ":" + minte;
                    list.add(datePara2);
                } else {
                    // Today's day comes from getDate and is compared with dates[2]. Type 1 sets
                    // dates[2] to the target month's last day, so this gives the same clamp as the
                    // start part.
                    String time = getDate().split("-")[2];
                    int[] dates = getMonthOfYearRelative(Integer.valueOf(datePara2), 1);
                    String validDay = addZero(Math.min(Integer.parseInt(time), dates[2]));
                    list.add(dates[0] + "-" + addZero(dates[1]) + "-" + validDay + " " + hour + ":" + minte);
                }
            } else {
                int rt1 = date.indexOf("(");
                int rt2 = date.indexOf(")");
                String datePara = date.substring(rt1 + 1, rt2).trim();
                if (TextUtils.isEmpty(datePara)) {
                    datePara = "0";
                }
                if (datePara.split("-").length == 3) {
                    if (!datePara.contains(":")) {
                        datePara += " " + hour + ":" + minte;
                    }
                    list.add(datePara);
                    list.add(datePara);
                } else if (!datePara.startsWith("-") && datePara.split("-").length == 2) {
                    datePara = datePara + "-" + day + " " + hour + ":" + minte;
                    list.add(datePara);
                    list.add(datePara);
                } else {
                    //相对当前时间转换
                    String startTime = getDate().split("-")[2];
                    // Type 1 makes dates[2] the last day of the shifted month, which bounds the
                    // clamp on the next line.
                    int[] dates = getMonthOfYearRelative(Integer.valueOf(datePara), 1);
                    String validDay = addZero(Math.min(Integer.parseInt(startTime), dates[2]));
                    // stop and start are built from the same values, so the single-value form
                    // yields equal bounds.
                    String stop = dates[0] + "-" + addZero(dates[1]) + "-" + validDay + " " + hour + ":" + minte;
                    String start = dates[0] + "-" + addZero(dates[1]) + "-" + validDay + " " + hour + ":" + minte;
                    list.add(start);
                    list.add(stop);
                }
            }
        } else {
            // An unrecognized prefix is passed through unchanged as the only element.
            list.add(date);
        }
        return list;
    }

    /**
     * Pads single digits only, so 7 becomes "07" and 12 stays "12".
     */
    private static String addZero(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    /**
     * 获取年
     *
     * @return int
     */
    public static int getYear() {
        // Each getter builds its own Calendar in GMT+08:00 and reads the clock separately. Values
        // taken from different calls therefore come from slightly different instants.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.YEAR);
    }

    /**
     * 获取月
     *
     * @return int
     */
    public static int getMonth() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.MONTH) + 1;
    }

    /**
     * 获取日(依据月份)
     *
     * @return int
     */
    public static int getDay() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.DATE);
    }

    /**
     * 获取小时(24小时)
     *
     * @return int
     */
    public static int getHourOfDay() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 获取小时(12小时)
     *
     * @return int
     */
    public static int getHour() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        // Calendar.HOUR is the 12-hour field with values 0–11, so noon and midnight both return 0.
        return cal.get(Calendar.HOUR);
    }

    /**
     * 获取分钟
     *
     * @return int
     */
    public static int getMinute() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.MINUTE);
    }

    /**
     * 获取秒
     *
     * @return int
     */
    public static int getSecond() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.SECOND);
    }

    /**
     * 获取年月日
     *
     * @return String(yyyy-MM-dd)
     */
    public static String getDate() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        // Pads the month and day by hand to produce a yyyy-MM-dd string.
        return year + "-" + (month >= 10 ? "" : "0") + month + '-' + (day >= 10 ? "" : "0") + day;
    }

    /**
     * If the string is not an exact "yyyy-MM-dd HH:mm" round trip, " 00:00" is appended so that a
     * bare date parses at midnight. A null or empty string, a string with no "-", or an unparsable
     * string yields the current time instead.
     */
    private static long getTime(String date, String patter) {
        if (!TextUtils.isEmpty(date)) {
            if (!isValidDateFormate(date)) {
                date = date + " " + "00:00";
            }
        } else {
            date = null;
        }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        long time = date == null || date.isEmpty() || !date.contains("-") || String2Date(date, patter) == null ? cal
                .getTimeInMillis() : String2Date(date, patter).getTime();
        return time;
    }

    /**
     * Parses the string and formats it back, then compares the two texts. Unpadded fields such as
     * "9:05" fail because formatting produces "09:05". Lenient rollovers such as month 13 fail
     * too, because the formatted text differs.
     */
    private static boolean isValidDateFormate(String date) {
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date d = format.parse(date);
                String s = format.format(d);
                if (date.equals(s)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Any exception, including one from an invalid pattern, becomes null. A new formatter is built
     * on each call.
     */
    public static java.util.Date String2Date(String dateStr, String patternIn) {
        try {
            SimpleDateFormat sd = new SimpleDateFormat(patternIn);
            return sd.parse(dateStr);
        } catch (Exception pe) {
            return null;
        }
    }

    /**
     * 获取exp月份相对本月相差的月份
     *
     * @param exp
     * @return
     */
    public static int[] getMonthOfYearRelative(int exp, int type) {
        int[] redate = new int[3];
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. If the current month is 11 and exp is 3,
        // month becomes 14, and the loop turns it into 2 with the year raised by one.
        int month = exp + (c.get(Calendar.MONTH) + 1);
        while (month > 12) {
            month = month - 12;
            year = year + 1;
        }
        // Handles negative offsets. From month 1 with exp -13, month starts at -12, passes through
        // 0, and ends at 12 two years earlier.
        while (month < 1) {
            month = month + 12;
            year = year - 1;
        }
        redate[0] = year;
        redate[1] = month;
        // Type 0 puts day 1 in redate[2], type 1 puts the month's last day there, and any other
        // type leaves it 0.
        if (type == 0) {//开始日期
            redate[2] = 1;
        } else if (type == 1) {//结束日期
            redate[2] = getLastDayOfMonth(year, month);
        }
        return redate;
    }

    /**
     * 获取exp年份相对本年相差的年份
     *
     * @param exp
     * @return
     */
    public static int[] getYearRelative(int exp, int type) {
        int[] redate = new int[3];
        Calendar c = Calendar.getInstance();
        // Only the year is shifted. Type 0 adds 1 January and type 1 adds 31 December, while any
        // other type leaves the month and day at 0.
        redate[0] = exp + c.get(Calendar.YEAR);
        if (type == 0) {//开始日期
            redate[1] = 1;
            redate[2] = 1;
        } else if (type == 1) {//结束日期
            redate[1] = 12;
            redate[2] = 31;
        }
        return redate;
    }

    /**
     * 在传入时间基础上添加时间
     *
     * @param h
     * @return
     */
    public static Date addDateByHour(Date sdate, double h) {
        if (sdate == null) {
            return null;
        }
        long startT = sdate.getTime();
        // 1.5 hours becomes 5,400,000 ms. The cast to long truncates any fractional millisecond
        // toward zero, and a null date returns null.
        double d = h * 60 * 60 * 1000.0;
        long endT = startT + (long) d;
        return new Date(endT);
    }

    /**
     * 在传入时间基础上添加时间
     *
     * @param m
     * @return
     */
    public static Date addDateByMinute(Date sdate, double m) {
        if (sdate == null) {
            return null;
        }
        long startT = sdate.getTime();
        // 2.5 minutes becomes 150,000 ms. A null date returns null.
        double d = m * 60 * 1000.0;
        long endT = startT + (long) d;
        return new Date(endT);
    }

    /**
     * 在传入时间基础上添加天数
     *
     * @param day
     * @return
     */
    public static Date addDateByDay(Date sdate, double day) {
        if (sdate == null) {
            return null;
        }
        long startT = sdate.getTime();
        // Uses fixed 24-hour days, so 0.5 becomes 43,200,000 ms and -7 moves back exactly 168
        // hours. A null date returns null.
        double d = day * 24 * 60 * 60 * 1000.0;
        long endT = startT + (long) d;
        return new Date(endT);
    }

    public static int getLastDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // 先清空
        cal.clear();
        // month 按1起计，设为下月1号后减一天即得本月最后一天
        cal.set(year, month, 1);
        // Because the field is zero-based, month 2 sets March 1, and stepping back one day gives
        // 29 in a leap year. Month 12 rolls over to January of the next year, and stepping back
        // gives 31.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    /**
     * The single clock source behind every GMT+08:00 getter and getTime's fallback.
     */
    private static long getCurrTime() {
        return System.currentTimeMillis();
    }

}
