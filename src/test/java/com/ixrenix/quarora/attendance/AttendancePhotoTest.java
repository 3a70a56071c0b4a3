package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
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
import java.io.File;
import java.io.FileOutputStream;

/** The attendance inner screen's photo: a shot taken once located is signed with, and the sign on the backend carries it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendancePhotoTest {
    @Test
    public void signCarriesItsPhoto() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        ActivityController<FormPageActivity2> opened = served.openPage("attendance");
        FormPageActivity2 page = opened.get();
        SignedIn.waitFor(() -> Screens.texts(page.getWindow().getDecorView()).toString().contains("已进入考勤范围"));
        page.findViewById(R.id.attence_img_sign_up).performClick();
        opened.pause();
        AttenceInnerActivity sign = Robolectric.buildActivity(AttenceInnerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ImageView retake = sign.findViewById(R.id.attence_img_take_pic); // the photo button as a user finds it: an image of some size
        assertTrue(retake.isShown() && retake.getWidth() > 0 && retake.getDrawable().getIntrinsicWidth() > 0);
        Intent toCamera = SignedIn.waitFor(() -> { retake.performClick(); return shadowOf(sign).getNextStartedActivity(); });
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        try (FileOutputStream out = new FileOutputStream(new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        SignedIn.pump();
        sign.findViewById(R.id.attence_btn_upload).performClick();
        assertTrue(SignedIn.waitFor(sign::isFinishing));
        opened.resume();
        String photo = toCamera.getStringExtra("filename");
        assertTrue(SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_KQ_SIGN/L_KQ_SIGN_LIST", "{\"kx_kq_signrecord\":{\"timesegmentid\":\"TS1\",\"signtype\":\"0\"}}")
                .toString().contains(photo)));
        opened.pause().stop().destroy(); // the page left: its control drops the location state it keeps
        served.server.stop(0);
    }
}
