package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;

import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.smartsfa.SignedIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A light form's file input without capture: the bottom sheet offers camera or album; the album's two chosen photos come back to the page's chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormChooserTest {
    @Test
    public void theAlbumPicksReachThePage() throws Exception {
        LightFormActivity form = LightFormVideoTest.open();
        Uri[][] chosen = LightFormVideoTest.choose(form, WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "image/*", false);
        ShadowDialog.getLatestDialog().findViewById(com.ixrenix.smartsfa.R.id.light_form_dialog_album).performClick();
        SignedIn.pickFromAlbum(form, 3, 0, 2);
        SignedIn.waitFor(() -> chosen[0]);
        assertEquals(2, chosen[0].length);
        assertEquals("file", chosen[0][0].getScheme());
    }

    /** A photo input with capture: the camera opens at once and its shot comes back to the page's chooser as a file. */
    @Test
    public void theCameraShotReachesThePage() throws Exception {
        LightFormActivity form = LightFormVideoTest.open();
        Uri[][] chosen = LightFormVideoTest.choose(form, WebChromeClient.FileChooserParams.MODE_OPEN, "image/*", true);
        Intent toCamera = shadowOf(form).getNextStartedActivity();
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        try (FileOutputStream out = new FileOutputStream(new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        SignedIn.waitFor(() -> chosen[0]);
        assertEquals(1, chosen[0].length);
        assertEquals("file", chosen[0][0].getScheme());
        camera.finish();
        form.finish();
    }
}
