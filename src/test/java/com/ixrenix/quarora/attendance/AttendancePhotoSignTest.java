package com.ixrenix.quarora.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.photolib.camerax.CameraActivity;
import com.ixrenix.apaas.utils.SPUtils;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The attendance control where the period asks for a photo: sign-in opens the camera, the shot goes to the sign screen, and its upload stores the sign with the photo; a recapture retaken there is logged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendancePhotoSignTest {
    @Test
    public void signInWithAPhotoReachesTheBackend() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        ActivityController<FormPageActivity2> opened = served.openPage("qcontrols12_attendance");
        AttenceInnerActivity sign = signScreen(opened);
        sign.findViewById(R.id.attence_btn_upload).performClick();
        SignedIn.waitFor(sign::isFinishing);
        opened.resume();
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_KQ_SIGN/L_KQ_SIGN_LIST", "{\"kx_kq_signrecord\":{\"timesegmentid\":\"TS12\",\"signtype\":\"0\"}}")
                .toString().contains(".png"));
        opened.pause().stop().destroy(); // the page left: its control drops the location state it keeps
        served.server.stop(0);
    }

    /** The photo retaken on the sign screen with the app camera, a shot of the camera's own preview (a recapture), leaves the cheat probe (imagehook) in the log store. */
    @Test
    public void aRecapturedRetakeIsLogged() throws Exception {
        java.lang.reflect.Field inited = com.ixrenix.apaas.flylog.FlyLog.class.getDeclaredField("inited"); // the log store this test's, as PageProbeTest has it
        inited.setAccessible(true);
        inited.set(null, false);
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        ActivityController<FormPageActivity2> opened = served.openPage("qcontrols12_attendance");
        AttenceInnerActivity sign = signScreen(opened);
        SPUtils.putString(sign, "default", "enable_appcamera", "1");
        sign.findViewById(R.id.attence_img_take_pic).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, SignedIn.waitFor(() -> shadowOf(sign).getNextStartedActivity())).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SignedIn.waitFor(() -> camera.findViewById(com.ixrenix.apaas.widget.R.id.capture_btn).isShown());
        camera.findViewById(com.ixrenix.apaas.widget.R.id.capture_btn).performClick();
        File log = new File(sign.getFilesDir(), "flylog.cache");
        SignedIn.waitFor(() -> {
            try {
                return new String(Files.readAllBytes(log.toPath())).contains("imagehook");
            } catch (java.io.IOException notYet) {
                return false;
            }
        });
        opened.stop().destroy(); // the page (paused by the sign screen) left: its control drops the location state it keeps
        served.server.stop(0);
    }

    /** Sign-in tapped on the page where the period asks for a photo, the system camera's shot taken: the sign screen that opens with it. */
    static AttenceInnerActivity signScreen(ActivityController<FormPageActivity2> opened) throws Exception {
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
        return Robolectric.buildActivity(AttenceInnerActivity.class, toSign).setup().get();
    }
}
