package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The attendance record control of a served page: the signed-in user's signs of the month load from the backend and show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttendanceRecordTest {
    @Test
    public void ownSignsOfTheMonthShow() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("attendance_record").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "北京市东城区正义路2号"));
        served.server.stop(0);
    }
}
