package com.ixrenix.apaas.widget.view.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One week of a year: its number and first and last day; shown as "begin~end(第N周)". */
public class Week {
    private final String weekNum;
    private final Date weekBeginDate;
    private final Date weekEndDate;

    public Week(String weekNum, Date weekBeginDate, Date weekEndDate) {
        this.weekNum = weekNum;
        this.weekBeginDate = weekBeginDate;
        this.weekEndDate = weekEndDate;
    }

    public String getWeekNum() { return weekNum; }
    public Date getWeekBeginDate() { return weekBeginDate; }
    public Date getWeekEndDate() { return weekEndDate; }

    @Override
    public String toString() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return f.format(weekBeginDate) + "~" + f.format(weekEndDate) + "(第" + weekNum + "周)";
    }
}
