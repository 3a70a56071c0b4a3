package com.ixrenix.apaas.widget.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The photo control of a served page taking its photos from the album (widgets13_album): two photos chosen there are sent to object storage on save and saved with the record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoAlbumSaveTest {
    @Test
    public void photosChosenInTheAlbumAreUploadedAndSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets13_album").get();
        ((View) SignedIn.waitFor(() -> (View) page.findViewById(R.id.item_container)).getParent()).performClick();
        SignedIn.pickFromAlbum(page, 3, 0, 2);
        SignedIn.pump();
        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> {
            var rows = served.post("/api/teapi/dy-biz/M_W13_SHELF/L_W13_SHELF_LIST", "{\"kx_w13shelf\":{}}").getAsJsonObject("resp_data").getAsJsonArray("kx_w13shelf");
            return rows.isEmpty() ? null : rows.get(0).getAsJsonObject().get("photos").getAsString();
        });
        JsonArray photos = JsonParser.parseString(saved).getAsJsonArray();
        assertEquals(saved, 2, photos.size());
        for (JsonElement p : photos) {
            JsonObject photo = p.getAsJsonObject();
            assertTrue(saved, OSSStorageService.Companion.checkFileIsExist("storage", photo.get("datetime").getAsString(), photo.get("source").getAsString()));
        }
        served.server.stop(0);
    }
}
