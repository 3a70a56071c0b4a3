package com.ixrenix.apaas.widget.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.location.LocationPoiValue;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.FormListView;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The address control's map picker, on a 360x640 dp screen, lists the places within its search radius (AMap POI search; Tencent's or Baidu's for an enterprise that picks them). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AddressPoiSearchTest {
    private SignedIn served;
    private FormPageActivity2 page;

    private String lbsType; // the enterprise's location setting's type; null: none (AMap)

    /** The picker opened from the address control at Nanjing Rd, with places about 200 m, 1.5 km and 2.7 km away. */
    private AddressPickerActivity picker() throws Exception {
        AddressPickerActivity picker = open();
        assertTrue(SignedIn.texts(picker).toString(), SignedIn.waitFor(picker, "Jiujiang Rd"));
        assertFalse(SignedIn.texts(picker).toString().contains("Henan Rd"));
        return picker;
    }

    /** The picker opened from the address control at Nanjing Rd, with places about 200 m, 1.5 km, 2.7 km and 13.6 km away. */
    private AddressPickerActivity open() throws Exception {
        served = new SignedIn();
        if (lbsType != null) tenantLbs(lbsType);
        served.loadBasicData();
        page = served.openPage("widgets8_address").get();
        SignedIn.waitFor(page, "Address");
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd")
                .putString("places", "31.2397,121.4998,Shanghai,Shanghai,Pudong,Century Ave,Shanghai Pudong Century Ave;31.2320,121.4750,Shanghai,Shanghai,Huangpu,Jiujiang Rd,Shanghai Huangpu Jiujiang Rd;"
                        + "31.2400,121.4850,Shanghai,Shanghai,Huangpu,Henan Rd,Shanghai Huangpu Henan Rd;31.1979,121.3364,Shanghai,Shanghai,Changning,Hongqiao Rd,Shanghai Changning Hongqiao Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        page.findViewById(R.id.layout_set_addr).performClick();
        return Robolectric.buildActivity(AddressPickerActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
    }

    @After
    public void stop() {
        if (lbsType != null) tenantLbs(null); // the later tests' enterprise has no setting: AMap again
        served.server.stop(0);
    }

    /** The enterprise's location setting picks the given type (null: no setting), as login sets it up. */
    static void tenantLbs(String type) {
        LastLoginEntHistory ent = type == null ? new LastLoginEntHistory() : UserInfoDB.getLastLoginEntInfo();
        if (type != null) ent.tenantraw = "{\"lbssetting\":{\"enable\":\"1\",\"setting\":{\"type\":\"" + type + "\",\"key\":{\"web\":\"\",\"android\":\"KEY\",\"ios\":\"\"},"
                + "\"secretkey\":{\"web\":\"\",\"android\":\"SECRET\",\"ios\":\"\"}}}}";
        UserInfoDB.saveLastLoginEntInfo(ent);
        QuaroraLBSService.INSTANCE.initConfig(RuntimeEnvironment.getApplication());
    }

    /** The picker of an enterprise whose location setting picks the given type: its list's row titles, once the place 2.7 km away is there. */
    private String nearbyTitles(String type) throws Exception {
        lbsType = type;
        AddressPickerActivity picker = open();
        FormListView<LocationPoiValue> list = picker.findViewById(R.id.address_window_poilistview);
        return SignedIn.waitFor(() -> { // the list's rows, the farther ones below the screen's foot (the list takes the height left to it)
            StringBuilder t = new StringBuilder();
            for (LocationPoiValue row : list.getData().getValue()) t.append(row.getTitle()).append('|');
            return t.toString().contains("Century Ave") ? t.toString() : null;
        });
    }

    /** A Tencent enterprise's picker lists the places within the Tencent search's 5 km, and not the one 13.6 km away. */
    @Test
    public void tencentTenantsNearbyPlaces() throws Exception {
        String titles = nearbyTitles("tencent");
        assertFalse(titles, titles.contains("Hongqiao Rd"));
    }

    /** A Baidu enterprise's picker lists the places within the Baidu search's 5 km, nearest first, and not the one 13.6 km away. */
    @Test
    public void baiduTenantsNearbyPlaces() throws Exception {
        String titles = nearbyTitles("baidu");
        assertTrue(titles, titles.indexOf("Jiujiang Rd") < titles.indexOf("Henan Rd") && titles.indexOf("Henan Rd") < titles.indexOf("Century Ave"));
        assertFalse(titles, titles.contains("Hongqiao Rd"));
    }

    /** The place picked from the list becomes the control's address. */
    @Test
    public void nearbyPoiPicked() throws Exception {
        AddressPickerActivity picker = picker();
        SignedIn.click(picker, "Jiujiang Rd");
        picker.findViewById(R.id.tv_address_confirm).performClick();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "HuangpuJiujiang Rd"));
    }

    /** A touch on the list's toggle trades the map area's room for a taller list; a second touch gives it back. */
    @Test
    public void poiListToggled() throws Exception {
        AddressPickerActivity picker = picker();
        View toggle = picker.findViewById(R.id.layout_poi_up), list = picker.findViewById(R.id.address_window_poilistview), map = picker.findViewById(R.id.address_window_mapview);
        int height = list.getHeight(), mapHeight = map.getHeight();
        AddressPickTest.touch(picker, toggle);
        SignedIn.pump();
        assertTrue(list.getHeight() > height && map.getHeight() < mapHeight && Screens.onScreen(map));
        AddressPickTest.touch(picker, toggle);
        SignedIn.pump();
        assertEquals(height, list.getHeight());
        assertEquals(mapHeight, map.getHeight());
    }

    /** A nearby place's row names it once: its title, and its address without the name. */
    @Test
    public void nearbyPlaceNamedOnce() throws Exception {
        String shown = SignedIn.texts(picker()).toString();
        assertEquals(shown, 1, shown.split("Jiujiang Rd", -1).length - 1);
    }

    /** The picker's search settings: a radius of 2 km searches again and lists the place 1.5 km away, not the one 2.7 km away, and is kept. */
    @Test
    public void widerRadiusListsFartherPlaces() throws Exception {
        AddressPickerActivity picker = picker();
        View settings = picker.findViewById(R.id.iv_config); // the settings icon, whose container takes the tap
        while (!settings.hasOnClickListeners()) settings = (View) settings.getParent();
        settings.performClick();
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
