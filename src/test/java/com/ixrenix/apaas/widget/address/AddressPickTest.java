package com.ixrenix.apaas.widget.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The address control of a served page: a touch on its map-pick word opens the map picker, which locates the user, and the confirmed place is the control's address;
 *  on a 360x640 dp screen, touched as a finger does: a place's marker on the map above the list picks it; relocated, the map searches its area. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddressPickTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pickedPlaceIsShown() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_address").get();
        SignedIn.waitFor(page, "Address");
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        touch(page, page.findViewById(R.id.layout_set_addr)); // its map mark and word beside the field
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

    /** On the picker's first opening, a touch on a place's marker, on the map area above the list, picks that place (not Hankou Rd's, drawn over it), which the confirm hands to the control. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTouchedMarkerPicksItsPlace() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_address").get();
        AddressPickerActivity picker = touchedOpen(page);
        View list = picker.findViewById(R.id.address_window_poilistview);
        TextureMapView map = Screens.find(picker.findViewById(R.id.address_window_mapview), TextureMapView.class);
        assertTrue(Screens.onScreen(map) && at(map)[1] + map.getHeight() <= at(list)[1]);
        Point marker = map.getMap().getProjection().toScreenLocation(new LatLng(31.2320, 121.4750)); // Jiujiang Rd's, inside the map area
        assertTrue(marker.x > 0 && marker.y > 0 && marker.x < map.getWidth() && marker.y < map.getHeight());
        touch(picker, at(map)[0] + marker.x, at(map)[1] + marker.y);
        touch(picker, picker.findViewById(R.id.tv_address_confirm));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "HuangpuJiujiang Rd"));
        served.server.stop(0);
    }

    /** The user having walked on, a touch on 重新定位 moves the map to where the user now is, and its 搜索此区域 card then lists the places around that centre. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theRelocatedMapSearchesItsArea() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_address").get();
        AddressPickerActivity picker = touchedOpen(page);
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2395,121.4845,Shanghai,Shanghai,Huangpu,Fuzhou Rd,Shanghai Huangpu Fuzhou Rd").commit();
        touch(picker, picker.findViewById(R.id.address_relocation_btn));
        AMap map = Screens.find(picker.findViewById(R.id.address_window_mapview), TextureMapView.class).getMap();
        SignedIn.waitFor(() -> map.getCameraPosition().target.latitude == 31.2395 && map.getCameraPosition().target.longitude == 121.4845);
        View region = picker.findViewById(R.id.address_search_region);
        assertTrue(Screens.texts(region).toString(), Screens.texts(region).contains("搜索此区域"));
        touch(picker, region);
        assertTrue(SignedIn.texts(picker).toString(), SignedIn.waitFor(picker, "Henan Rd"));
        assertFalse(SignedIn.texts(picker).toString().contains("Jiujiang Rd"));
        served.server.stop(0);
    }

    /** The picker opened by a touch on the page's address field at Nanjing Rd, once it lists Jiujiang Rd and Hankou Rd, 200 m away on either side (Henan Rd, 1.5 km away, is outside its radius). */
    private static AddressPickerActivity touchedOpen(FormPageActivity2 page) throws Exception {
        SignedIn.waitFor(page, "Address");
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd")
                .putString("places", "31.2320,121.4750,Shanghai,Shanghai,Huangpu,Jiujiang Rd,Shanghai Huangpu Jiujiang Rd;31.2290,121.4720,Shanghai,Shanghai,Huangpu,Hankou Rd,Shanghai Huangpu Hankou Rd;31.2400,121.4850,Shanghai,Shanghai,Huangpu,Henan Rd,Shanghai Huangpu Henan Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        touch(page, page.findViewById(R.id.address_content));
        AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(picker).toString(), SignedIn.waitFor(picker, "Jiujiang Rd"));
        assertFalse(SignedIn.texts(picker).toString().contains("Henan Rd"));
        return picker;
    }

    /** A finger's touch at the view's centre, through its window's root. */
    static void touch(Activity screen, View view) {
        assertTrue(Screens.onScreen(view));
        touch(screen, at(view)[0] + view.getWidth() / 2f, at(view)[1] + view.getHeight() / 2f);
    }

    static void touch(Activity screen, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] at(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at;
    }
}
