package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import net.dalrezo.aidetect.XwAiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A served page's AI photo control (ai13_shelf): a shelf photo picked from the album is uploaded, its detection left to later (the AI server refuses the expired tenant), and the page's save stores it with the record; its delete mark (a long press) takes it off the control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIPhotoSaveTest {
    @Test
    public void pickedPhotoIsSavedWithTheRecord() throws Exception {
        SignedIn s = SignedIn.withBasicData();
        Activity page = openWithTheAiSdk(s, "ai13_shelf");
        GridView grid = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), GridView.class));
        shadowOf(grid).populateItems();
        SignedIn.pump(); SignedIn.pump(); SignedIn.pump(); // past the cell's double-tap guard
        grid.getChildAt(0).performClick();
        SignedIn.pickFromAlbum(page, 1, 0);
        for (int i = 0; i < 100 && !Screens.texts(grid).contains("待识别"); i++) { SignedIn.pump(); shadowOf(grid).populateItems(); }
        assertTrue(Screens.texts(grid).toString(), Screens.texts(grid).contains("待识别"));

        SignedIn.click(page, "Save");
        String saved = SignedIn.waitFor(() -> { String r = s.post("/api/teapi/dy-biz/M_AI13_SHELF/L_AI13_SHELF_LIST", "{\"kx_ai13shelf\":{}}").toString(); return r.contains("identityId") ? r : null; });
        com.google.gson.JsonObject photo = com.google.gson.JsonParser.parseString(com.google.gson.JsonParser.parseString(saved).getAsJsonObject().getAsJsonObject("resp_data")
                .getAsJsonArray("kx_ai13shelf").get(0).getAsJsonObject().get("photos").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(saved, "陈列照".equals(photo.get("title").getAsString()) // in object storage under its time and name
                && com.ixrenix.apaas.servicese.storageservice.OSSStorageService.Companion.checkFileIsExist("", photo.get("datetime").getAsString(), photo.get("source").getAsString()));

        grid.getChildAt(0).performLongClick(); // the photo's delete mark, shown by a long press, takes it off the control
        shadowOf(grid).populateItems();
        android.widget.ImageView delete = grid.getChildAt(0).findViewById(com.ixrenix.apaas.widget.R.id.item_grid_delete);
        assertTrue(delete.getVisibility() == android.view.View.VISIBLE && delete.getDrawable().getIntrinsicWidth() > 0);
        delete.performClick();
        shadowOf(grid).populateItems();
        assertFalse(Screens.texts(grid).toString(), Screens.texts(grid).contains("待识别"));
        s.server.stop(0);
    }

    /** The served page opened, the AI SDK started as AIAuth starts it after login (refused: the tenant has expired) and the AI controls registered. */
    static Activity openWithTheAiSdk(SignedIn s, String pagecode) throws Exception {
        SignedIn.camera();
        XwAiSdk.getInstance().init(new net.dalrezo.aidetect.Config.Builder(RuntimeEnvironment.getApplication()).account("alice").accessKey("AK-alice").url(s.base)
                .isUseUpdateJs(true).isUseOfflineQueue(false).imgPath(com.ixrenix.apaas.utils.PathConstant.IMAGEPATH).build());
        SignedIn.waitFor(() -> !XwAiSdk.getInstance().checkInit().isEmpty());
        com.ixrenix.quarora.AINativeRegister.register();
        return s.openPage(pagecode).get();
    }
}
