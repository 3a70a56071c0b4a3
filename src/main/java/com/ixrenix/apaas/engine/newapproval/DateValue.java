/*
 * Holds one point in time, built from a millisecond-timestamp string, a Calendar or a Date, and
 * renders it as formatted text, a millisecond string, a Calendar or a relative label from
 * TimeUtil.
 */
package com.ixrenix.apaas.engine.newapproval;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateValue {
    private Date value;
    private String timeStamp;


    public static final String DefaultValueFormat = "yyyy-MM-dd HH:mm:ss";
    public static final String DefaultShowFormat = "yyyy-MM-dd";

    private String showFormat = DefaultValueFormat;

    /**
     * A null or non-numeric string makes Long.valueOf throw; the catch leaves value and timeStamp
     * null, so the getters then return empty strings.
     */
    public DateValue(String timestamp){
        try{
            value = new Date(Long.valueOf(timestamp));
            timeStamp = timestamp;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public DateValue(Calendar calendar) {
        value = calendar.getTime();
    }

    public DateValue(Date date) {
        value = date;
    }

    public String getText() {
        if (value == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(showFormat);
        return format.format(value);
    }

    /**
     * Only the string constructor sets timeStamp; after the other constructors it is null and
     * secondToTime returns an empty string.
     */
    public String getCustomText(Context context){
        return TimeUtil.secondToTime(context,timeStamp);
    }

    public String get() {
        if (value == null) {
            return "";
        }
        return value.getTime() + "";
    }

    /**
     * With no value, the returned Calendar holds the current time.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (value != null) {
            calendar.setTime(value);
        }
        return calendar;
    }
}
