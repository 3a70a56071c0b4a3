package com.ixrenix.quarora.calendar.model;

/**
 * 日历单元格的提示：日期、颜色、文字
 */
public class CalendarHintBean {
    private long time;
    private String hintColor;
    private String hintText;

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getHintColor() { return hintColor; }
    public void setHintColor(String hintColor) { this.hintColor = hintColor; }
    public String getHintText() { return hintText; }
    public void setHintText(String hintText) { this.hintText = hintText; }
}
