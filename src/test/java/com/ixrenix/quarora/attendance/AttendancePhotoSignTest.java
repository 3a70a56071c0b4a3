package com.ixrenix.quarora.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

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

/** The attendance control where the period asks for a photo: sign-in opens the camera, the shot goes to the sign screen, and its upload stores the sign with the photo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendancePhotoSignTest {
    @Test
    public void signInWithAPhotoReachesTheBackend() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        ActivityController<FormPageActivity2> opened = served.openPage("qcontrols12_attendance");
        FormPageActivity2 page = opened.get();
        SignedIn.waitFor(() -> Screens.texts(page.getWindow().getDecorView()).toString().contains("已进入考勤范围"));
        page.findViewById(R.id.attence_img_sign_up).performClick();
        Intent toCamera = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        try (FileOutputStream out = new FileOutputStream(new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        opened.pause();
        Intent toSign = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        AttenceInnerActivity sign = Robolectric.buildActivity(AttenceInnerActivity.class, toSign).setup().get();
        sign.findViewById(R.id.attence_btn_upload).performClick();
        SignedIn.waitFor(sign::isFinishing);
        opened.resume();
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_KQ_SIGN/L_KQ_SIGN_LIST", "{\"kx_kq_signrecord\":{\"timesegmentid\":\"TS12\",\"signtype\":\"0\"}}")
                .toString().contains(".png"));
        served.server.stop(0);
    }
}
