/*
 * Wraps one point in time and renders it as a day-only string, as epoch milliseconds, or as a
 * relative label through TimeUtil. Three constructors fill value from a millisecond string, a
 * Calendar or a Date. Only the string form also keeps the raw text that getCustomText needs.
 */
package com.ixrenix.apaas.engine.approval;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateValue {

    public static final String DefaultValueFormat = "yyyy-MM-dd HH:mm:ss";

    public static final String DefaultShowFormat = "yyyy-MM-dd";
    private String showFormat = DefaultShowFormat;

    private Date value;

    private String timeStamp;

    /**
     * If the string is not a whole number, the exception is printed and both fields stay null, so
     * getText and get return "".
     */
    public DateValue(String timeStamp) {
        try {
            long mills = Long.valueOf(timeStamp);
            this.value = new Date(mills);
            this.timeStamp = timeStamp;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DateValue(Calendar calendar) {
        this.value = calendar.getTime();
    }

    public DateValue(Date date) {
        this.value = date;
    }

    public String getText() {
        if (value == null)
            return "";
        SimpleDateFormat format = new SimpleDateFormat(showFormat);
        return format.format(value);
    }

    /**
     * With the Calendar or Date constructors timeStamp is null, and secondToTime returns "" for
     * it.
     */
    public String getCustomText(Context context) {
        return TimeUtil.secondToTime(context, timeStamp);
    }

    public String get() {
        if (value == null)
            return "";
        return value.getTime() + "";
    }


    public Calendar getCalendar() {
        Calendar ca = Calendar.getInstance();
        if (this.value != null)
            ca.setTime(this.value);
        return ca;
    }
}
