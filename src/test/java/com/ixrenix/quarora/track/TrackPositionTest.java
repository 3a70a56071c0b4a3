package com.ixrenix.quarora.track;

import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track page's position: once the track control has located the device, the page's 保存位置 below the map keeps its latitude and longitude on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class TrackPositionTest {
    @Test
    public void savedPositionIsTheDevices() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13_track").get();
        SignedIn.waitFor(page, ": 2家"); // the track loads once the control has located the device
        Finger.tap(SignedIn.find(page.getWindow().getDecorView(), "保存位置"));
        String kept = SignedIn.waitFor(() -> {
            String list = served.post("/api/teapi/dy-biz/M_M13_TRACKPOS/L_M13_TRACKPOS_LIST", "{\"kx_m13_trackpos\":{}}").toString();
            return list.contains("latitude") ? list : null;
        });
        assertTrue(kept, kept.contains("\"latitude\":\"39.908823\"") && kept.contains("\"longitude\":\"116.39747\""));
        served.server.stop(0);
    }
}
