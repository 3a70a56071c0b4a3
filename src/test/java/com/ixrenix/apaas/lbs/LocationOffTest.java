package com.ixrenix.apaas.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocErrorDesc;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A location asked for while the phone's location switch is off: no fix is taken and the caller is told to switch it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationOffTest {
    @Test
    public void theCallerIsToldTheServiceIsOff() {
        SignedIn.camera();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Object[] got = new Object[2];
        QuaroraLBSService.INSTANCE.doLocation(screen, new LbsOption(), new OnLocationResultListener() {
            public void onLocationResult(LocationValue value) { got[0] = value; }
            public void onLbsFailedWithDetail(LocErrorDesc code, String reason) { got[1] = reason; }
        });
        assertNull(got[0]);
        assertEquals(screen.getString(R.string.lbs_service_unable), got[1]);
    }
}
