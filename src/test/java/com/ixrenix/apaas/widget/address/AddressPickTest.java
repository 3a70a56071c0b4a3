package com.ixrenix.apaas.widget.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The address control of a served page: its map picker locates the user, and the confirmed place is the control's address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddressPickTest {
    @Test
    public void pickedPlaceIsShown() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_address").get();
        SignedIn.waitFor(page, "Address");
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        page.findViewById(R.id.layout_set_addr).performClick();
        Intent opened = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(AddressPickerActivity.class.getName(), opened.getComponent().getClassName());
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class, opened).setup().get();
        SignedIn.waitFor(() -> picker.findViewById(R.id.address_window_mapview).isShown());
        View confirm = picker.findViewById(R.id.tv_address_confirm); // the place confirmed by its word
        assertTrue(confirm.isShown() && confirm.getWidth() > 0 && confirm.getHeight() > 0);
        SignedIn.click(picker, "确定");
        assertTrue(picker.isFinishing());
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Shanghai Huangpu Nanjing Rd"));
        served.server.stop(0);
    }
}
