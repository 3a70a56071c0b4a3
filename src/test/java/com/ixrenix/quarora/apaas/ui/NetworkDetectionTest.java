package com.ixrenix.quarora.apaas.ui;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static org.junit.Assert.assertTrue;

import com.ixrenix.quarora.apaas.ui.activity.NetworkDetectionActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's network check: the last enterprise's server (the stand-in, as the login saved it) answers the time and offline-list requests. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDetectionTest {
    @Test
    public void enterpriseServerReachable() throws Exception {
        SignedIn session = new SignedIn();
        NetworkDetectionActivity screen = Robolectric.buildActivity(NetworkDetectionActivity.class).setup().get();
        SignedIn.click(screen, "开始检测");
        SignedIn.waitFor(() -> texts(screen).contains("再次检测"));
        assertTrue(String.valueOf(texts(screen)), texts(screen).contains("服务器连接正常"));
        session.server.stop(0);
    }
}
