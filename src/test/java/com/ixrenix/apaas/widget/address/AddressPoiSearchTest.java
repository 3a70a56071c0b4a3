package com.ixrenix.apaas.widget.address;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The address control's map picker lists the places within its search radius (AMap POI search). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddressPoiSearchTest {
    private SignedIn served;
    private FormPageActivity2 page;

    /** The picker opened from the address control at Nanjing Rd, with places about 200 m, 1.5 km and 2.7 km away. */
    private AddressPickerActivity picker() throws Exception {
        served = new SignedIn();
        served.loadBasicData();
        page = served.openPage("widgets8_address").get();
        SignedIn.waitFor(page, "Address");
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd")
                .putString("places", "31.2397,121.4998,Shanghai,Shanghai,Pudong,Century Ave,Shanghai Pudong Century Ave;31.2320,121.4750,Shanghai,Shanghai,Huangpu,Jiujiang Rd,Shanghai Huangpu Jiujiang Rd;"
                        + "31.2400,121.4850,Shanghai,Shanghai,Huangpu,Henan Rd,Shanghai Huangpu Henan Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        page.findViewById(R.id.layout_set_addr).performClick();
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(picker).toString(), SignedIn.waitFor(picker, "Jiujiang Rd"));
        assertFalse(SignedIn.texts(picker).toString().contains("Henan Rd"));
        return picker;
    }

    @After
    public void stop() {
        served.server.stop(0);
    }

    /** The place picked from the list becomes the control's address. */
    @Test
    public void nearbyPoiPicked() throws Exception {
        AddressPickerActivity picker = picker();
        SignedIn.click(picker, "Jiujiang Rd");
        picker.findViewById(R.id.tv_address_confirm).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "HuangpuJiujiang Rd"));
    }

    /** The picker's search settings: a radius of 2 km searches again and lists the place 1.5 km away, not the one 2.7 km away, and is kept. */
    @Test
    public void widerRadiusListsFartherPlaces() throws Exception {
        AddressPickerActivity picker = picker();
        picker.findViewById(R.id.address_config).performClick();
        Dialog config = SignedIn.waitFor(ShadowDialog::getLatestDialog);
        config.findViewById(R.id.rb_address_radius6).performClick();
        config.findViewById(R.id.tv_address_config_confirm).performClick();
        RecyclerView list = picker.findViewById(R.id.address_window_poilistview);
        assertTrue(SignedIn.waitFor(() -> { // the list scrolled to its foot
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return SignedIn.texts(picker).toString().contains("Henan Rd");
        }));
        assertFalse(SignedIn.texts(picker).toString().contains("Century Ave"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // past the button's double-tap guard
        picker.findViewById(R.id.address_config).performClick(); // the settings reopened keep the chosen radius
        Dialog again = SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != config ? ShadowDialog.getLatestDialog() : null);
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rb_address_radius6)).isChecked());
    }
}
