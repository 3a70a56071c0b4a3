package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.net.URL;
import java.time.Duration;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.ui.camera.MixCameraXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A served page's AI splice photo control (ai13_splice): a shelf shot from its mix camera is uploaded, its shelf detection refused by the AI server (tenant expired) and left to later, and the page's save stores the shot with the record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AISpliceSaveTest {
    @Test
    public void shotIsSavedWithTheRecord() throws Exception {
        SignedIn s = SignedIn.withBasicData();
        Activity page = AIPhotoSaveTest.openWithTheAiSdk(s, "ai13_splice");
        GridView grid = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), GridView.class));
        shadowOf(grid).populateItems();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the cell's double-tap guard
        grid.getChildAt(0).performClick();
        MixCameraXActivity camera = Robolectric.buildActivity(MixCameraXActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000); // one shutter tap a second
        camera.findViewById(R.id.btn_capture).performClick();
        SignedIn.waitFor(() -> "1".contentEquals(((TextView) camera.findViewById(R.id.tv_image_count)).getText()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera.findViewById(R.id.ll_submit).performClick();

        // the upload done, the shelf detection is refused (tenant expired): left to later, as a user does
        MaterialDialog retry = SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog d && d.isShowing() ? d : null);
        retry.getActionButton(DialogAction.NEGATIVE).performClick();
        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> { String r = s.post("/api/teapi/dy-biz/M_AI13_SPLICE/L_AI13_SPLICE_LIST", "{\"kx_ai13splice\":{}}").toString(); return r.contains("source") ? r : null; });
        JsonObject shot = JsonParser.parseString(JsonParser.parseString(saved).getAsJsonObject().getAsJsonObject("resp_data").getAsJsonArray("kx_ai13splice")
                .get(0).getAsJsonObject().get("shelves").getAsString()).getAsJsonArray().get(0).getAsJsonArray().get(0).getAsJsonObject(); // rows of shots
        assertEquals("货架照", shot.get("title").getAsString());
        assertTrue(saved, new URL(shot.get("httpUrl").getAsString()).openStream().readAllBytes().length > 0); // in object storage
        s.server.stop(0);
    }
}
