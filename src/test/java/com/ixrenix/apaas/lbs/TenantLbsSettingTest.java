package com.ixrenix.apaas.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.lbs.map.QuaroraLocationActivity;
import com.ixrenix.apaas.lbs.map.TxMapView;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An enterprise whose location setting picks Tencent: after login's location set-up, locations come from the Tencent client and the location screen shows a Tencent map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TenantLbsSettingTest {
    @Test
    public void theTenantsMapProviderIsUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.camera();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_WIFI_STATE);
        LastLoginEntHistory ent = new LastLoginEntHistory();
        ent.tenantraw = "{\"lbssetting\":{\"enable\":\"1\",\"setting\":{\"type\":\"tencent\",\"key\":{\"web\":\"\",\"android\":\"TX-KEY\",\"ios\":\"\"},"
                + "\"secretkey\":{\"web\":\"\",\"android\":\"TX-SECRET\",\"ios\":\"\"}}}}";
        UserInfoDB.saveLastLoginEntInfo(ent);
        QuaroraLBSService.INSTANCE.initConfig(app); // as login does

        LocationValue[] fix = {null};
        QuaroraLBSService.INSTANCE.doLocation(Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get(), new LbsOption(),
                new com.ixrenix.apaas.lbs.listener.OnLocationResultListener() {
                    public void onLocationResult(LocationValue value) { fix[0] = value; }
                    public void onLbsFailedWithDetail(com.ixrenix.apaas.lbs.location.LocErrorDesc code, String reason) { }
                });
        assertEquals(39.908823, SignedIn.waitFor(() -> fix[0]).getLatitude(), 1e-6); // the stand-in's reported position, through the Tencent client

        Intent intent = new Intent(app, QuaroraLocationActivity.class).putExtra("locationValue", new LocationValue(31.2304, 121.4737, "Shanghai Huangpu"));
        QuaroraLocationActivity screen = Robolectric.buildActivity(QuaroraLocationActivity.class, intent).setup().get();
        assertNotNull(Screens.find(screen.getWindow().getDecorView(), TxMapView.class));
        UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
        QuaroraLBSService.INSTANCE.initConfig(app); // the later tests' enterprise has no setting: AMap again
    }

    @Test
    public void aReverseLookupWithNoPlaceStillAnswers() throws Exception {
        SignedIn.camera();
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        LastLoginEntHistory ent = new LastLoginEntHistory();
        ent.tenantraw = "{\"lbssetting\":{\"enable\":\"1\",\"setting\":{\"type\":\"tencent\",\"key\":{\"web\":\"\",\"android\":\"TX-KEY\",\"ios\":\"\"},"
                + "\"secretkey\":{\"web\":\"\",\"android\":\"TX-SECRET\",\"ios\":\"\"}}}}";
        UserInfoDB.saveLastLoginEntInfo(ent);
        QuaroraLBSService.INSTANCE.initConfig(app);

        LocationValue[] got = {null};
        QuaroraLBSService.INSTANCE.getGeoInfo(app, 10.0, 10.0, value -> got[0] = value); // no place near: the Tencent lookup fails
        assertEquals("", SignedIn.waitFor(() -> got[0]).getAddress());
        UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
        QuaroraLBSService.INSTANCE.initConfig(app);
    }
}
