package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The attendance control of a day with two periods (page qcontrols13_attendance_periods): the second period's tab, picked, loads that period's signs from the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendanceSecondPeriodTest {
    @Test
    public void secondPeriodsTabShowsItsSign() throws Exception {
        SignedIn served = new SignedIn();
        served.post("/api/teapi/dy-biz/M_KQ_SIGN/L_KQ_SIGN_SAVE", "{\"kx_kq_signrecord\":{\"userid\":\"U100001\",\"timesegmentid\":\"TS13B\",\"signtype\":\"0\",\"latlng\":\"{}\",\"signdatetime\":\"2026-12-18 12:58:00\"}}");
        served.loadBasicData();
        ActivityController<FormPageActivity2> opened = served.openPage("qcontrols13_attendance_periods");
        FormPageActivity2 page = opened.get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "13:00-17:00"));
        assertFalse(SignedIn.texts(page).toString().contains("12:58:00"));
        SignedIn.click(page, "13:00-17:00");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "签到, 2026-12-18 12:58:00"));
        opened.pause().stop().destroy(); // the page left: its control drops the location state it keeps
        served.server.stop(0);
    }
}
