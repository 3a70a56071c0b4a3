package com.ixrenix.apaas.widget.recording;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The audio recorder of a served page (widgets13_memo): the recording made there is sent to object storage on save and saved with the record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordSaveTest {
    @Test
    public void aRecordingIsUploadedAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PathConstant.init(RuntimeEnvironment.getApplication());
        FormPageActivity2 page = served.openPage("widgets13_memo").get();
        SignedIn.waitFor(page, "Memo");
        page.findViewById(R.id.record_start_layout).performClick();
        SignedIn.waitFor(page, "00:02");
        page.findViewById(R.id.startRecord_done).performClick();
        SignedIn.pump();
        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W13_MEMO/L_W13_MEMO_LIST", "{\"kx_w13memo\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w13memo");
            return rows.isEmpty() ? null : rows.get(0).getAsJsonObject().get("voice").getAsString();
        });
        JsonObject voice = JsonParser.parseString(saved).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(saved, OSSStorageService.Companion.checkFileIsExist(voice.get("storage").getAsString(), voice.get("datetime").getAsString(), voice.get("source").getAsString()));
        served.server.stop(0);
    }
}
