package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ixrenix.quarora.aiphoto.view.AISplicePhotoGridView;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.time.Duration;

import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.ui.camera.MixCameraXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A served page's AI splice photo control under the tenant's AIGC rule, which the page's script sets (ai14_aigc): a shot from its mix camera is uploaded, the AI server refuses its AIGC check, and the control offers to retry it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AISpliceAigcTest {
    @Test
    public void refusedCheckOffersARetry() throws Exception {
        SignedIn s = SignedIn.withBasicData();
        Activity page = AIPhotoSaveTest.openWithTheAiSdk(s, "ai14_aigc");
        GridView grid = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), GridView.class));
        SignedIn.click(page, "载入规则"); // the page's script sets the tenant's AIGC rule on the control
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

        // the upload done, the shelf's AIGC check (beside its SKU check) is refused by the AI server
        String shown = SignedIn.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog m && m.getContentView() != null && m.getContentView().getText().toString().contains("AIGC识别失败"))
                .map(d -> ((MaterialDialog) d).getContentView().getText().toString()).findFirst().orElse(null));
        assertTrue(shown, shown.contains("存在1 张图片AIGC识别失败"));
        s.server.stop(0);
    }

    /** The page hands the control a score without its batch status: the score is dropped and the page stays. */
    @Test
    public void scoreWithoutBatchStatusIsDropped() throws Exception {
        SignedIn s = SignedIn.withBasicData();
        Activity page = AIPhotoSaveTest.openWithTheAiSdk(s, "ai14_aigc");
        AISplicePhotoGridView grid = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), AISplicePhotoGridView.class));
        grid.setAigcSorce("{\"photoBatchId\":\"B1\",\"sumScore\":90}");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
        s.server.stop(0);
    }

    /** A photo's AIGC score, written into the control's value as the grid writes it, comes back when the value is read again. */
    @Test
    public void scoreSurvivesTheValuesRoundTrip() {
        AIPhotoValue photo = new AIPhotoValue();
        photo.aigcScore = "90";
        String value = new Gson().toJson(new AIPhotoViewModelData(photo));
        assertEquals("90", new AIPhotoViewModelData(JsonParser.parseString(value).getAsJsonObject()).getAigcScore());
    }
}
