package com.ixrenix.apaas.widget.address;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The address control's map picker lists the places within its search radius (AMap POI search); the one picked is the control's address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddressPoiSearchTest {
    @Test
    public void nearbyPoiPicked() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_address").get();
        SignedIn.waitFor(page, "Address");
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd")
                .putString("places", "31.2397,121.4998,Shanghai,Shanghai,Pudong,Century Ave,Shanghai Pudong Century Ave;31.2320,121.4750,Shanghai,Shanghai,Huangpu,Jiujiang Rd,Shanghai Huangpu Jiujiang Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        page.findViewById(R.id.layout_set_addr).performClick();
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(picker).toString(), SignedIn.waitFor(picker, "Jiujiang Rd"));
        assertFalse(SignedIn.texts(picker).contains("Century Ave"));
        SignedIn.click(picker, "Jiujiang Rd");
        picker.findViewById(R.id.tv_address_confirm).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "HuangpuJiujiang Rd"));
        served.server.stop(0);
    }
}
