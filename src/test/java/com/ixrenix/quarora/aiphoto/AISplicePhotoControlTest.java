package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixrenix.smartsfa.SignedIn;

import net.dalrezo.aidetect.ui.camera.MixCameraXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AI splice photo control (registered by AINativeRegister) on a device with a motion sensor: its add cell opens the AI SDK's mix camera, whose guide button shows the control's photo guide. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AISplicePhotoControlTest {
    @Test
    public void addCellOpensTheMixCamera() throws Exception {
        var page = SignedIn.aiControl("http://127.0.0.1:9", "{\"type\":\"aisplicephoto\",\"code\":\"shelf\",\"title\":\"货架照\",\"skudetect\":\"1\"}");
        assertEquals(MixCameraXActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The control's photo guide (guideurl): the mix camera's guide button opens it in the AI SDK's guide page. */
    @Test
    public void cameraGuideShowsTheControlsGuide() throws Exception {
        var page = SignedIn.aiControl("http://127.0.0.1:9", "{\"type\":\"aisplicephoto\",\"code\":\"shelf\",\"title\":\"货架照\",\"guideurl\":\"https://127.0.0.1:9/shelf-guide.html\"}");
        android.app.Activity camera = org.robolectric.Robolectric.buildActivity(MixCameraXActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        camera.findViewById(net.dalrezo.aidetect.R.id.btn_guide).performClick();
        android.app.Activity guide = org.robolectric.Robolectric.buildActivity(net.dalrezo.aidetect.ui.webview.WebViewActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        assertEquals("拍照示例", guide.getTitle().toString());
        assertEquals("https://127.0.0.1:9/shelf-guide.html", shadowOf(com.ixrenix.smartsfa.Screens.find(guide.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }
}
