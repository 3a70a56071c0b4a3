package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.form.activity.AttenceInnerActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The attendance control of a period signed at an address group: the group's address nearest to the user is offered, and the sign-in carries it to the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendanceAddressGroupTest {
    @Test
    public void signInAtTheNearestAddress() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        ActivityController<FormPageActivity2> opened = served.openPage("qcontrols12_attendance_group");
        FormPageActivity2 page = opened.get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "北京市东城区东长安街1号"));
        View choose = page.findViewById(R.id.switch_btn); // the group's address can be changed: its button shown, of some size, with its word
        assertTrue(SignedIn.texts(page).toString(), choose.isShown() && choose.getWidth() > 0 && Screens.texts(choose).contains("切换"));
        page.findViewById(R.id.attence_img_sign_up).performClick();
        opened.pause();
        AttenceInnerActivity sign = Robolectric.buildActivity(AttenceInnerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        sign.findViewById(R.id.attence_btn_upload).performClick();
        opened.resume();
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_KQ_SIGN/L_KQ_SIGN_LIST", "{\"kx_kq_signrecord\":{\"timesegmentid\":\"TS12B\"}}")
                .toString().contains("\"groupid\":\"G12\""));
        opened.pause().stop().destroy(); // the page left: its control drops the location state it keeps
        served.server.stop(0);
    }
}
