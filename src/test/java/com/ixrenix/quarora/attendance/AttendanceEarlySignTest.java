package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The attendance control's time check: a sign-in before the period's earliest sign-in time (its day yet to come by the server's time) is refused with the time sign-in opens, and opens no sign screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendanceEarlySignTest {
    @Test
    public void signInBeforeThePeriodIsRefused() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        ActivityController<FormPageActivity2> opened = served.openPage("qcontrols12_attendance_early");
        FormPageActivity2 page = opened.get();
        SignedIn.waitFor(page, "已进入考勤范围");
        page.findViewById(R.id.attence_img_sign_up).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "sign-in opens at 08:00"));
        assertNull(shadowOf(page).getNextStartedActivity());
        opened.pause().stop().destroy(); // the page left: its control drops the location state it keeps
        served.server.stop(0);
    }
}
