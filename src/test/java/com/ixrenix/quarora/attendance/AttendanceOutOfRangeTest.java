package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.form.activity.AttenceInnerActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The attendance distance check: the phone in Shanghai, far from the Beijing work site, a sign-in is confirmed with its remark and reaches the backend marked as located out of range (3). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendanceOutOfRangeTest {
    @Test
    public void outOfRangeSignIsConfirmedWithRemark() throws Exception {
        SignedIn served = new SignedIn();
        AttenceInnerActivity sign = signScreenOutOfRange(served);
        ((EditText) sign.findViewById(R.id.attence_tv_remarks)).setText("客户临时改址");
        sign.findViewById(R.id.attence_btn_upload).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(SignedIn.waitFor(sign::isFinishing));
        opened.resume();
        assertTrue(SignedIn.waitFor(() -> {
            String signs = served.post("/api/teapi/dy-biz/M_KQ_SIGN/L_KQ_SIGN_LIST", "{\"kx_kq_signrecord\":{}}").toString();
            return signs.contains("客户临时改址") && signs.contains("\"signstatus\":\"3\"");
        }));
        opened.pause().stop().destroy(); // the page left: its control drops the Shanghai fix it keeps
        served.server.stop(0);
    }

    /** The sign screen opened out of range, then the user back at the Beijing site: 重新定位 shows, a tap locates again, and the sign goes up in range without the out-of-range confirmation. */
    @Test
    public void relocatedInRangeSignsWithoutConfirmation() throws Exception {
        SignedIn served = new SignedIn();
        AttenceInnerActivity sign = signScreenOutOfRange(served);
        RuntimeEnvironment.getApplication().getSharedPreferences("maps_stub", 0).edit().remove("location").commit(); // back at the site
        TextView relocate = sign.findViewById(R.id.tv_reset_locate);
        assertTrue(relocate.isShown() && relocate.getWidth() > 0 && "重新定位".contentEquals(relocate.getText()));
        relocate.performClick();
        assertTrue(Screens.texts(sign.getWindow().getDecorView()).toString(),
                SignedIn.waitFor(() -> Screens.texts(sign.getWindow().getDecorView()).toString().contains("已进入考勤范围")));
        sign.findViewById(R.id.attence_btn_upload).performClick();
        assertTrue(SignedIn.waitFor(sign::isFinishing)); // no confirmation asked
        opened.resume();
        assertTrue(SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_KQ_SIGN/L_KQ_SIGN_LIST", "{\"kx_kq_signrecord\":{}}")
                .toString().contains("\"latitude\\\":\\\"39.908823\\\"")));
        opened.pause().stop().destroy();
        served.server.stop(0);
    }

    private ActivityController<FormPageActivity2> opened;

    /** The phone in Shanghai: the attendance page out of range, its sign-in tapped, the sign screen opened and out of range too. */
    private AttenceInnerActivity signScreenOutOfRange(SignedIn served) throws Exception {
        served.loadBasicData();
        RuntimeEnvironment.getApplication().getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,,Shanghai Huangpu").commit();
        opened = served.openPage("attendance");
        FormPageActivity2 page = opened.get();
        SignedIn.waitFor(() -> Screens.texts(page.getWindow().getDecorView()).toString().contains("未进入考勤范围"));
        page.findViewById(R.id.attence_img_sign_up).performClick();
        opened.pause();
        AttenceInnerActivity sign = Robolectric.buildActivity(AttenceInnerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> Screens.texts(sign.getWindow().getDecorView()).toString().contains("未进入考勤范围"));
        return sign;
    }
}
