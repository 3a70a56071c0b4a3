package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.quarora.form.activity.AttenceInnerActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The attendance page: its period loads, the position is located within range, a sign-in, or a sign-out, on the inner screen is uploaded to the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendanceSignTest {
    @Test
    public void signInReachesTheBackend() throws Exception {
        signs(R.id.attence_img_sign_up, "0");
    }

    @Test
    public void signOutReachesTheBackend() throws Exception {
        signs(R.id.attence_img_sign_out, "1");
    }

    private static void signs(int button, String signtype) throws Exception {
        signed(button, signtype).server.stop(0);
    }

    /** The sign button found and tapped on the attendance page, the sign uploaded from the inner screen: the sign of the type on the backend, at the located position. */
    public static SignedIn signed(int button, String signtype) throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        return signed(served, button, signtype);
    }

    /** The same, on the backend and app of an earlier sign. */
    public static SignedIn signed(SignedIn served, int button, String signtype) throws Exception {
        ActivityController<FormPageActivity2> opened = served.openPage("attendance");
        FormPageActivity2 page = opened.get();
        SignedIn.waitFor(() -> Screens.texts(page.getWindow().getDecorView()).toString().contains("已进入考勤范围"));
        ImageView shown = page.findViewById(button); // the button as a user finds it on a day with no sign yet: an image of some size, its sign type's word beside it
        String word = page.getString(button == R.id.attence_img_sign_up ? R.string.attence_sign_up : R.string.attence_sign_out);
        assertTrue(Screens.texts((View) shown.getParent()).toString(), shown.isShown() && shown.getWidth() > 0 && shown.getDrawable().getIntrinsicWidth() > 0
                && Screens.texts((View) shown.getParent()).contains(word));
        shown.performClick();
        opened.pause();
        AttenceInnerActivity sign = Robolectric.buildActivity(AttenceInnerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        sign.findViewById(R.id.attence_btn_upload).performClick();
        assertTrue(sign.isFinishing());
        opened.resume();
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_KQ_SIGN/L_KQ_SIGN_LIST", "{\"kx_kq_signrecord\":{\"timesegmentid\":\"TS1\",\"signtype\":\"" + signtype + "\"}}")
                .toString().contains("\"latitude\\\":\\\"39.908823\\\""));
        opened.pause().stop().destroy(); // the page left: its control drops the location state it keeps
        return served;
    }
}
