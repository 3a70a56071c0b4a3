package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.attendance.AttendanceSignTest;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The attendance record control of a served page: the signed-in user's signs of the month, computed by the backend from the signs made, show: a sign-in made on the attendance page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttendanceRecordTest {
    @Test
    public void ownSignsOfTheMonthShow() throws Exception {
        SignedIn served = AttendanceSignTest.signed(com.ixrenix.smartsfa.R.id.attence_img_sign_up, "0"); // signed in on the attendance page
        FormPageActivity2 page = served.openPage("attendance_record").get();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, today) && SignedIn.texts(page).toString().contains("签到"));
        served.server.stop(0);
    }
}
