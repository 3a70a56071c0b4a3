package com.ixrenix.apaas.widget.view.date;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Weeks run Monday to Sunday; week 1 of a year is the week that holds 1 January. */
public class WeekHelper {

    /** First and last day ("yyyy-MM-dd") of the week that holds the date. */
    public static String[] getWeekStartAndEndDay(Date date) {
        Calendar c = mondayOf(date);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String start = f.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 6);
        return new String[]{start, f.format(c.getTime())};
    }

    public static int getSelectYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    /** Every week that holds a day of the year, the last one ending at 23:59:59.999 on its Sunday. */
    public static List<Week> getWeeksByYear(int year) {
        List<Week> weeks = new ArrayList<>();
        Calendar jan1 = Calendar.getInstance();
        jan1.clear();
        jan1.set(year, Calendar.JANUARY, 1);
        Calendar c = mondayOf(jan1.getTime());
        int num = 1;
        while (c.get(Calendar.YEAR) <= year) {
            Date begin = c.getTime();
            Calendar end = (Calendar) c.clone();
            end.add(Calendar.DAY_OF_MONTH, 7);
            end.add(Calendar.MILLISECOND, -1);
            weeks.add(new Week(String.valueOf(num++), begin, end.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 7);
        }
        return weeks;
    }

    private static Calendar mondayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -back);
        return c;
    }
}
