package com.ixrenix.apaas.widget.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue;
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoActivity;
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoPlayActivity;
import com.ixrenix.smartsfa.SignedIn;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The short-video control of a served page (widgets13_clip): the clip recorded there is sent to object storage with its cover on save and saved with the record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShortVideoSaveTest {
    @Test
    public void aRecordedClipIsUploadedAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        FormPageActivity2 page = served.openPage("widgets13_clip").get();
        GridView grid = SignedIn.waitFor(() -> (GridView) page.findViewById(R.id.short_video_grid_view));
        shadowOf(grid).populateItems();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        grid.getChildAt(0).performClick();
        ShortVideoActivity recorder = Robolectric.buildActivity(ShortVideoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        recorder.findViewById(R.id.video_btn).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        recorder.findViewById(R.id.video_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toPreview = shadowOf(recorder).getNextStartedActivity();
        String recorded = ((ShortVideoValue) toPreview.getSerializableExtra("filePath")).getLocalPath();
        ShadowMediaMetadataRetriever.addFrame(recorded, 1000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)); // the device's decoder gives the clip's first frame
        ShortVideoPlayActivity preview = Robolectric.buildActivity(ShortVideoPlayActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.confirm_btn_player).performClick();
        SignedIn.pump();

        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W13_CLIP/L_W13_CLIP_LIST", "{\"kx_w13clip\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w13clip");
            return rows.isEmpty() ? null : rows.get(0).getAsJsonObject().get("clip").getAsString();
        });
        JsonObject clip = JsonParser.parseString(saved).getAsJsonArray().get(0).getAsJsonObject();
        String datetime = clip.get("datetime").getAsString(), source = clip.get("source").getAsString();
        assertTrue(saved, OSSStorageService.Companion.checkFileIsExist("storage", datetime, source));
        assertTrue(saved, OSSStorageService.Companion.checkFileIsExist("storage", datetime, source.replace(".mp4", ".png"))); // its cover
        served.server.stop(0);
    }
}
