package com.ixrenix.quarora.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.calendar.model.CalendarDate;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The calendar control in day mode on a served page: the next-day arrow moves the shown day and the page's handler saves it to the backend; a day picked in the month dialog becomes the shown day and is saved too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DayCalendarControlTest {
    @Test
    public void nextDaySaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10_calendar_day").get();
        TextView shown = SignedIn.waitFor(() -> page.findViewById(R.id.tv_time));
        CalendarDate next = CalendarUtil.plusOneDay(CalendarUtil.getCurrentTime(page));
        page.findViewById(R.id.img_next_time).performClick();
        assertEquals(CalendarUtil.getFormatDate(next), shown.getText().toString());
        String day = String.valueOf(CalendarUtil.toTimeMillis(next));
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_DAYPICK/L_DAYPICK_LIST", "{\"kx_daypick\":{}}").toString().contains(day));
        shown.performClick(); // the date opens the month dialog: its 15th becomes the day
        SignedIn.pump();
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        ViewGroup month = (ViewGroup) ((ViewGroup) root.findViewById(R.id.monthViewPager)).getChildAt(0);
        for (int i = 0; i < month.getChildCount(); i++)
            if ("15".contentEquals(((TextView) month.getChildAt(i)).getText()) && month.getChildAt(i).hasOnClickListeners()) month.getChildAt(i).performClick();
        CalendarDate picked = new CalendarDate(next.getYear(), next.getMonth(), 15);
        assertEquals(CalendarUtil.getFormatDate(picked), shown.getText().toString());
        assertFalse(picker.isShowing());
        String pickedDay = String.valueOf(CalendarUtil.toTimeMillis(picked));
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_DAYPICK/L_DAYPICK_LIST", "{\"kx_daypick\":{}}").toString().contains(pickedDay));
        served.server.stop(0);
    }
}
