package com.ixrenix.quarora.calendar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.quarora.calendar.model.CalendarDate;
import com.ixrenix.quarora.calendar.view.CalendarViewBehavior;
import com.ixrenix.quarora.calendar.viewpager.MonthViewPager;
import com.ixrenix.quarora.widget_master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The calendar control's month and week views: a tapped day is reported, in both modes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarViewTest {
    private static void tapDay(MonthViewPager pager, String day) {
        View root = pager.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        for (int p = 0; p < pager.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                View cell = page.getChildAt(i);
                if (((TextView) cell).getText().toString().equals(day) && cell.hasOnClickListeners()) {
                    cell.performClick();
                    return;
                }
            }
        }
    }

    @Test
    public void tappedDayIsReportedInMonthAndWeekMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<CalendarDate> picked = new ArrayList<>();
        CalendarDate today = CalendarUtil.getCurrentTime(activity);
        CalendarViewBehavior calendar = new CalendarViewBehavior.Builder(activity)
                .setDisplayMode("month").setSelectedDate(today).setRange(new int[]{0, 0})
                .setOnCalendarViewClick(picked::add).build();
        activity.setContentView(calendar.getView());

        tapDay(calendar.getView().findViewById(R.id.monthViewPager), "15");
        assertEquals(CalendarUtil.getFormatDate(new CalendarDate(today.getYear(), today.getMonth(), 15)), CalendarUtil.getFormatDate(picked.get(0)));

        calendar.getView().findViewById(R.id.mode_switch).performClick();
        tapDay(calendar.getView().findViewById(R.id.weekViewPager), "15");
        assertEquals(2, picked.size());
    }
}
