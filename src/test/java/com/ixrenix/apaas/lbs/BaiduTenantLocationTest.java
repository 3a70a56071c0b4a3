package com.ixrenix.apaas.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.lbs.map.BDMapView;
import com.ixrenix.apaas.lbs.map.QuaroraLocationActivity;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** An enterprise whose location setting picks Baidu: after login's location set-up, locations come from the Baidu client and the location screen shows a Baidu map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaiduTenantLocationTest {
    @Test
    public void theBaiduClientLocatesAndItsMapShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.camera();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_WIFI_STATE);
        LastLoginEntHistory ent = new LastLoginEntHistory();
        ent.tenantraw = "{\"lbssetting\":{\"enable\":\"1\",\"setting\":{\"type\":\"baidu\",\"key\":{\"web\":\"\",\"android\":\"BD-KEY\",\"ios\":\"\"},"
                + "\"secretkey\":{\"web\":\"\",\"android\":\"\",\"ios\":\"\"}}}}";
        UserInfoDB.saveLastLoginEntInfo(ent);
        try {
            QuaroraLBSService.INSTANCE.initConfig(app); // as login does
            ActivityController<androidx.appcompat.app.AppCompatActivity> caller = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup();
            LocationValue got = locate(caller.get());
            assertEquals(39.908823, got.getLatitude(), 1e-6); // the stand-in's reported position
            assertEquals(QuaroraLBSType.BDLBS, got.getLbsType()); // through the Baidu client
            caller.destroy();

            Intent intent = new Intent(app, QuaroraLocationActivity.class).putExtra("locationValue", new LocationValue(31.2304, 121.4737, "Shanghai Huangpu"));
            ActivityController<QuaroraLocationActivity> screen = Robolectric.buildActivity(QuaroraLocationActivity.class, intent).setup();
            assertNotNull(Screens.find(screen.get().getWindow().getDecorView(), BDMapView.class));
            screen.destroy();
        } finally {
            UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
            QuaroraLBSService.INSTANCE.initConfig(app); // the later tests' enterprise has no setting: AMap again
        }
    }

    /** The position that QuaroraLBSService finds for the caller, as a screen asks it. */
    static LocationValue locate(android.app.Activity caller) throws Exception {
        LocationValue[] fix = {null};
        QuaroraLBSService.INSTANCE.doLocation(caller, new LbsOption(),
                new com.ixrenix.apaas.lbs.listener.OnLocationResultListener() {
                    public void onLocationResult(LocationValue value) { fix[0] = value; }
                    public void onLbsFailedWithDetail(com.ixrenix.apaas.lbs.location.LocErrorDesc code, String reason) { }
                });
        return SignedIn.waitFor(() -> fix[0]);
    }
}
