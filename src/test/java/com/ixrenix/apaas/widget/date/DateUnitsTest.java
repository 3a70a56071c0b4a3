package com.ixrenix.apaas.widget.date;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The date control in its other units: minute (day and time tabs) and week (a year's weeks), each picked, shown and saved (pages widgets11b_time, widgets11b_week). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUnitsTest {
    private SignedIn served;
    private FormPageActivity2 page;

    /** Opens the page and taps its date control; the picker it opens. */
    private AlertDialog open(String pagecode, String title) throws Exception {
        served = new SignedIn();
        served.loadBasicData();
        page = served.openPage(pagecode).get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, title));
        page.findViewById(R.id.formview_datepicker_content).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String saved() throws Exception {
        SignedIn.click(page, "Save");
        return SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W11B_PLAN/L_W11B_PLAN_LIST", "{\"kx_w11bplan\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w11bplan");
            return rows.isEmpty() ? null : rows.get(rows.size() - 1).toString();
        });
    }

    @After
    public void close() {
        served.server.stop(0);
    }

    @Test
    public void aMinuteIsPickedOnTheDayAndTimeTabs() throws Exception {
        AlertDialog dialog = open("widgets11b_time", "Visit at");
        View picker = dialog.getWindow().getDecorView();
        TabLayout tabs = picker.findViewById(R.id.datetimepicker_tablayout);
        tabs.getTabAt(0).select();
        ((DatePicker) picker.findViewById(R.id.datetimepicker_datePicker)).updateDate(2026, 2, 15);
        tabs.getTabAt(1).select();
        TimePicker time = picker.findViewById(R.id.datetimepicker_timePicker);
        time.setHour(9);
        time.setMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "2026-03-15 09:30"));
        String saved = saved();
        assertTrue(saved, saved.contains("\"visitat\":\"" + new java.util.GregorianCalendar(2026, 2, 15, 9, 30).getTimeInMillis() + "\""));
    }

    @Test
    public void aWeekIsPickedAmongTheYearsWeeks() throws Exception {
        AlertDialog dialog = open("widgets11b_week", "Week of");
        NumberPicker weeks = (NumberPicker) ((android.view.ViewGroup) Screens.find(dialog.getWindow().getDecorView(), NumberPicker.class).getParent()).getChildAt(1);
        weeks.setValue(9); // the year's tenth week, shown as "begin~end(第10周)"
        String week = weeks.getDisplayedValues()[9].replace("(第10周)", "");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, week));
        String saved = saved();
        assertTrue(saved, saved.contains("\"week\":\"" + week + "\""));
    }
}
