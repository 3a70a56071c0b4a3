package com.ixrenix.quarora.track;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.quarora.track.view.BottomDynamicView;
import com.ixrenix.quarora.track.view.TrackBdMapView;
import com.ixrenix.quarora.track.view.TrackTxMapView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The track control of a tenant whose location setting picks Tencent, or Baidu: the page shows that provider's track map with its visit template and card panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackMapProvidersTest {
    @Test
    public void tencentTenantsTrackMap() throws Exception {
        assertNotNull(track("tencent", TrackTxMapView.class));
    }

    @Test
    public void baiduTenantsTrackMap() throws Exception {
        assertNotNull(track("baidu", TrackBdMapView.class));
    }

    /** The track page opened for an enterprise of the map provider: its track view, once the visit template shows. */
    private static <T extends View> T track(String provider, Class<T> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn served = new SignedIn();
        LastLoginEntHistory ent = UserInfoDB.getLastLoginEntInfo();
        ent.tenantraw = "{\"lbssetting\":{\"enable\":\"1\",\"setting\":{\"type\":\"" + provider + "\",\"key\":{\"web\":\"\",\"android\":\"KEY\",\"ios\":\"\"},"
                + "\"secretkey\":{\"web\":\"\",\"android\":\"SECRET\",\"ios\":\"\"}}}}";
        UserInfoDB.saveLastLoginEntInfo(ent);
        QuaroraLBSService.INSTANCE.initConfig(app); // as login does
        try {
            served.loadBasicData();
            FormPageActivity2 page = served.openPage("track").get();
            assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "拜访"));
            T map = Screens.find(page.getWindow().getDecorView(), type);
            assertNotNull(Screens.find(map, BottomDynamicView.class));
            return map;
        } finally {
            UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
            QuaroraLBSService.INSTANCE.initConfig(app); // the later tests' enterprise has no setting: AMap again
            served.server.stop(0);
        }
    }
}
