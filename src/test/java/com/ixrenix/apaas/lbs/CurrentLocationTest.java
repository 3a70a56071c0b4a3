package com.ixrenix.apaas.lbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import com.ixrenix.apaas.lbs.location.LocationValue;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The current location as a form asks for it: the device (its stand-in) is at the set position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CurrentLocationTest {
    @Test
    public void theReportedPositionAndAddressReachTheCaller() {
        Activity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        host.getSharedPreferences("maps_stub", Context.MODE_PRIVATE).edit()
                .putString("location", "31.230416,121.473701,Shanghai,Shanghai,Huangpu,Renmin Dadao,Renmin Dadao 200").commit();

        List<LocationValue> got = new ArrayList<>();
        QuaroraLBSService.INSTANCE.doLocation(host, new LbsOption(QuaroraLBSType.AMAP), got::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(31.230416, got.get(0).getLatitude(), 1e-6);
        assertEquals("Huangpu", got.get(0).getDistrict());
    }
}
