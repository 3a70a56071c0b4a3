package com.ixrenix.quarora.calendar.model;

import java.io.Serializable;

/**
 * 日历日期，month 从 0 开始（与 java.util.Calendar 一致）
 */
public class CalendarDate implements Serializable {
    private int year;
    private int month;
    private int day;

    public CalendarDate() {
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }

    private int value() {
        return (year * 12 + month) * 32 + day;
    }

    public boolean isBefore(CalendarDate other) {
        return other != null && value() < other.value();
    }

    public boolean isAfter(CalendarDate other) {
        return other != null && value() > other.value();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDate && ((CalendarDate) o).value() == value();
    }

    @Override
    public int hashCode() {
        return value();
    }
}
