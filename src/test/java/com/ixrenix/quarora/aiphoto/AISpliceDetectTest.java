package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import java.time.Duration;
import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.ui.camera.MixCameraXActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A shelf shot from the AI splice photo control's mix camera joins the control, is uploaded, and its shelf detection ends at the AI server's refusal, left to later; a long press deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AISpliceDetectTest {
    @Test
    public void shotIsUploadedAndDetected() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        var page = SignedIn.aiControl(s.base, "{\"type\":\"aisplicephoto\",\"code\":\"shelf\",\"title\":\"货架照\",\"skudetect\":\"1\",\"detecttype\":\"1\"}");
        XwAiSdk.getInstance().getConfig().imgPath = PathConstant.IMAGEPATH; // where the app's AIAuth has the SDK keep its shots (the grid finds a shot by that path)
        MixCameraXActivity camera = Robolectric.buildActivity(MixCameraXActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000); // one shutter tap a second
        camera.findViewById(R.id.btn_capture).performClick();
        SignedIn.waitFor(() -> "1".contentEquals(((TextView) camera.findViewById(R.id.tv_image_count)).getText()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera.findViewById(R.id.ll_submit).performClick();

        GridView grid = Screens.find(page.getWindow().getDecorView(), GridView.class);
        // the upload done, the shelf detection reaches the AI server, which refuses the expired tenant: retry or leave it to later
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog retry = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.getContentView().getText().toString().contains("SKU识别失败"));
        retry.getActionButton(DialogAction.NEGATIVE).performClick();
        for (int i = 0; i < 50 && !Screens.texts(grid).contains("待识别"); i++) { SignedIn.pump(); shadowOf(grid).populateItems(); }
        assertEquals("[待识别, 1]", Screens.texts(grid).toString());

        grid.getChildAt(0).performLongClick(); // deleted after asking
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除该图片？", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(grid).populateItems();
        assertEquals("[]", Screens.texts(grid).toString());
    }
}
