package com.ixrenix.apaas.service.sendqueue;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;

/** A served page whose save goes through the send queue (services12_queue): the shot of its photo control is copied into the queue, sent to object storage, and the record saved with it; the task is in the sent list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QueuedPhotoSubmitTest {
    @Test
    public void aQueuedSaveSendsItsPhotoAndRecord() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class); // the device is online
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SendQueueService.INSTANCE.init(UserInfo.Companion.getUserUniqueID()); // the login does
        FormPageActivity2 page = served.openPage("services12_queue").get();
        ((View) waitFor(() -> (View) page.findViewById(com.ixrenix.apaas.widget.R.id.item_container)).getParent()).performClick();
        Intent toCamera = waitFor(() -> shadowOf(page).getNextStartedActivity());
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        try (FileOutputStream out = new FileOutputStream(new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> page.findViewById(com.ixrenix.apaas.widget.R.id.item_grid_delete).isShown()); // the shot's tile (before the add tile): the control holds it once its watermark pass (Glide, off the main thread) is done
        SignedIn.click(page, "Save");
        waitFor(() -> SendQueueService.INSTANCE.querySuccessList().isEmpty() ? null : true);
        assertEquals("Store photo", SendQueueService.INSTANCE.querySuccessList().get(0).getTitle().trim()); // the page title and the action's desc
        String saved = served.post("/api/teapi/dy-biz/M_S12_PHOTO/L_S12_PHOTO_LIST", "{\"kx_s12photo\":{}}").toString();
        JsonObject photo = JsonParser.parseString(JsonParser.parseString(saved).getAsJsonObject().getAsJsonObject("resp_data").getAsJsonArray("kx_s12photo")
                .get(0).getAsJsonObject().get("photo").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(SendQueueService.INSTANCE.querySuccessList().get(0).getContent().contains(photo.get("source").getAsString())); // the queue's copy sent
        assertTrue(saved, OSSStorageService.Companion.checkFileIsExist("storage", photo.get("datetime").getAsString(), photo.get("source").getAsString())); // in object storage
        SendQueueService.INSTANCE.destory();
        served.server.stop(0);
    }
}
