package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The personal page of a served page: the signed-in account shows, a camera shot becomes the avatar and is uploaded to the backend; its back button, touched, leaves the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PersonalPageTest {
    @Test
    public void cameraShotIsUploadedAsAvatar() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        FormPageActivity2 page = served.openPage("personal").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Alice Chen"));
        page.findViewById(R.id.image_personal_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent toCamera = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        try (FileOutputStream out = new FileOutputStream(new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_AVATAR/L_AVATAR_LIST", "{\"kx_avatar\":{}}").toString().contains(".png"));
        View back = page.findViewById(R.id.image_personal_back);
        assertTrue(Screens.onScreen(back));
        int[] at = new int[2];
        back.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) // a finger's tap on it, through the page's window
            page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + back.getWidth() / 2f, at[1] + back.getHeight() / 2f, 0));
        SignedIn.waitFor(page::isFinishing);
        served.server.stop(0);
    }
}
