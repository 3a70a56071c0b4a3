package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.calendar.model.CalendarDate;
import com.ixrenix.quarora.calendar.CalendarUtil;
import com.ixrenix.quarora.widget_master.R;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The calendar control of a served page: a day tapped in the month runs the page's handler, which saves that day to the backend; on a 360x640 dp screen its 月/周 switch turns month to week and back, and 今 brings a paged month back to today's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarControlTest {
    @Test
    public void tappedDayIsSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("calendar").get();
        View pager = SignedIn.waitFor(() -> page.findViewById(R.id.monthViewPager));
        View root = pager.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        ViewGroup month = (ViewGroup) ((ViewGroup) pager).getChildAt(0);
        for (int i = 0; i < month.getChildCount(); i++)
            if ("15".contentEquals(((TextView) month.getChildAt(i)).getText()) && month.getChildAt(i).hasOnClickListeners()) month.getChildAt(i).performClick();
        CalendarDate today = CalendarUtil.getCurrentTime(page);
        String day = String.valueOf(CalendarUtil.toTimeMillis(new CalendarDate(today.getYear(), today.getMonth(), 15)));
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_DAYPICK/L_DAYPICK_LIST", "{\"kx_daypick\":{}}").toString().contains(day));
        served.server.stop(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void switchTurnsMonthToWeekAndTodayComesBack() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("calendar").get();
        View modeSwitch = SignedIn.waitFor(() -> page.findViewById(R.id.mode_switch));
        View month = page.findViewById(R.id.monthViewPager), week = page.findViewById(R.id.weekViewPager);
        TextView switchText = page.findViewById(R.id.switch_text), shown = page.findViewById(R.id.tv_show_date);
        SignedIn.waitFor(() -> Screens.onScreen(modeSwitch) && Screens.onScreen(month));
        Finger.tap(modeSwitch);
        assertTrue(Screens.onScreen(week) && !month.isShown() && "周".contentEquals(switchText.getText()));
        Finger.tap(modeSwitch);
        assertTrue(Screens.onScreen(month) && !week.isShown() && "月".contentEquals(switchText.getText()));
        String thisMonth = shown.getText().toString();
        ((ViewPager) month).setCurrentItem(((ViewPager) month).getCurrentItem() + 2); // paged two months on
        SignedIn.pump();
        assertNotEquals(thisMonth, shown.getText().toString());
        Finger.tap(page.findViewById(R.id.tv_today));
        assertEquals(thisMonth, shown.getText().toString());
        served.server.stop(0);
    }
}
