package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.attendance.AttendanceSignTest;
import com.ixrenix.quarora.form.view.AttenceRecordContentView;
import com.ixrenix.quarora.form.view.AttenceRecordItemView;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The attendance record control of a served page: the signed-in user's signs of the month, computed by the backend from the signs made, show: a sign-in and a sign-out of one day made on the attendance page, each with its type's icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttendanceRecordTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void ownSignsOfTheMonthShow() throws Exception {
        SignedIn served = AttendanceSignTest.signed(R.id.attence_img_sign_up, "0"); // signed in on the attendance page
        AttendanceSignTest.signed(served, R.id.attence_img_sign_out, "1"); // then signed out: the day has two signs
        FormPageActivity2 page = served.openPage("attendance_record").get();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, today) && SignedIn.waitFor(page, "签退 "));
        assertIcon(page, "签到 ", R.drawable.ic_title_sign_up);
        assertIcon(page, "签退 ", R.drawable.ic_title_sign_out);
        assertEquals("[]", Screens.unreadable(Screens.find(page.getWindow().getDecorView(), AttenceRecordContentView.class)).toString()); // both signs readable on a 360x640 dp screen
        served.server.stop(0);
    }

    /** The record row of the sign type shows the type's icon. */
    private static void assertIcon(FormPageActivity2 page, String type, int icon) {
        View row = SignedIn.find(page.getWindow().getDecorView(), type);
        assertNotNull(SignedIn.texts(page).toString(), row);
        while (!(row instanceof AttenceRecordItemView)) row = (View) row.getParent();
        ImageView shown = ((AttenceRecordItemView) row).statusIcon;
        assertEquals(icon, shadowOf(shown.getDrawable()).getCreatedFromResId());
        assertTrue(shown.getDrawable().getIntrinsicWidth() > 0 && shown.getVisibility() == View.VISIBLE);
    }
}
