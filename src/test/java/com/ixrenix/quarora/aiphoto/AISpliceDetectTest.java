package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;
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

/** A shelf shot from the AI splice photo control's mix camera joins the control and its detection chain starts with the upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AISpliceDetectTest {
    @Test
    public void shotJoinsTheControlAndUploads() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        var page = SignedIn.aiControl(s.base, "{\"type\":\"aisplicephoto\",\"code\":\"shelf\",\"title\":\"货架照\",\"skudetect\":\"1\"}");
        MixCameraXActivity camera = Robolectric.buildActivity(MixCameraXActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000); // one shutter tap a second
        camera.findViewById(R.id.btn_capture).performClick();
        SignedIn.waitFor(() -> "1".contentEquals(((TextView) camera.findViewById(R.id.tv_image_count)).getText()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera.findViewById(R.id.ll_submit).performClick();

        GridView grid = Screens.find(page.getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < 50 && !Screens.texts(grid).contains("正在上传"); i++) { SignedIn.pump(); shadowOf(grid).populateItems(); }
        assertTrue(Screens.texts(grid).toString(), Screens.texts(grid).contains("正在上传"));
    }
}
