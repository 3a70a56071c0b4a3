package com.ixrenix.apaas.photolib.camerax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;
import com.tencent.mmkv.MMKV;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The page's smart photo action: the shot the AI can't sort (its server refuses) is given its scene by hand and lands in that scene's photo control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartCameraActivityTest {
    @Test
    public void aShotSortedByHandReachesItsSceneControl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn served = new SignedIn();
        SignedIn.camera();
        MMKV.initialize(app);
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("photo_check").get();
        SignedIn.waitFor(page, "智能拍照");
        SignedIn.click(page, "智能拍照");

        Intent toCamera = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        SmartCameraActivity camera = Robolectric.buildActivity(SmartCameraActivity.class, toCamera).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        camera.findViewById(R.id.btnCapture).performClick();
        assertTrue(SignedIn.waitFor(camera, "失败"));
        camera.findViewById(R.id.btnFinish).performClick();
        SignedIn.<View>waitFor(() -> camera.findViewById(R.id.btnEditScene)).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.itemsContainer)).getChildAt(0).performClick(); // 货架
        camera.findViewById(R.id.btnReviewComplete).performClick();

        Object shelf = Arrays.stream(page.getFormPage().getUiSet().getAllViewModels()).filter(v -> "p_shelf".equals(v.getCode())).findFirst().get();
        String value = SignedIn.waitFor(() -> {
            String v = String.valueOf(((SimpleValueProtocol) shelf).fetchValue(null));
            return v.contains(".jpg") ? v : null;
        });
        assertTrue(value, camera.isFinishing());
        served.server.stop(0);
    }
}
