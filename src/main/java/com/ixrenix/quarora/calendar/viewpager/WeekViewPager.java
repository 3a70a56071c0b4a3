package com.ixrenix.quarora.calendar.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按周翻页的日历，每页一行 7 天
 */
public class WeekViewPager extends MonthViewPager {
    public WeekViewPager(Context context) {
        super(context);
    }

    public WeekViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isWeekPager() {
        return true;
    }
}
