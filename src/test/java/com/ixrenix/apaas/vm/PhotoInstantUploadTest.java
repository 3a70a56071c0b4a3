package com.ixrenix.apaas.vm;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** A photo control that uploads at once (page vm14_shot): the shot taken goes to object storage, and only then the control's ontaken handler runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoInstantUploadTest {
    @Test
    public void theShotIsUploadedThenItsTakenHandlerRuns() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        SignedIn.camera();
        FormPageActivity2 page = served.openPage("vm14_shot").get();
        ((View) waitFor(() -> (View) page.findViewById(com.ixrenix.apaas.widget.R.id.item_container)).getParent()).performClick();
        Intent toCamera = waitFor(() -> shadowOf(page).getNextStartedActivity());
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        File shot = new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> SignedIn.texts(page).toString().contains("Shop photo sent")); // the upload (a thread of its own) done, the handler run
        Object photo = Arrays.stream(page.getFormPage().getUiSet().getAllViewModels()).filter(v -> "ph_shop".equals(v.getCode())).findFirst().get();
        JsonObject sent = JsonParser.parseString(String.valueOf(((SimpleValueProtocol) photo).fetchValue(null))).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(sent.toString(), OSSStorageService.Companion.checkFileIsExist("storage", sent.get("datetime").getAsString(), sent.get("source").getAsString())); // the control's photo is in object storage
        served.server.stop(0);
    }
}
