package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AI scene photo control (registered by AINativeRegister): the AI SDK started against the AI server, whose tenant has expired, so the add cell shows the SDK's refusal and no camera opens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AIScenePhotoControlTest {
    @Test
    public void expiredTenantRefusesTheCamera() throws Exception {
        com.sun.net.httpserver.HttpServer server = backend.Backend.start(0);
        var page = SignedIn.aiControl("http://127.0.0.1:" + server.getAddress().getPort(), "{\"type\":\"aiscenephoto\",\"code\":\"scene\",\"title\":\"场景照\"}");
        String shown = com.ixrenix.smartsfa.Screens.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("AI初始化失败"));
        assertNull(shadowOf(page).getNextStartedActivity());
        server.stop(0);
    }
}
