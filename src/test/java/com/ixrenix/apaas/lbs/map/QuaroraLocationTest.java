package com.ixrenix.apaas.lbs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The address control's location screen shows the chosen place, switches to the address picker and navigates to the place in a map app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuaroraLocationTest {
    @Test
    public void showsThePlaceAndOpensThePicker() {
        QuaroraLocationActivity screen = open();
        assertEquals("Shanghai Huangpu", ((TextView) screen.findViewById(com.ixrenix.apaas.widget.R.id.address_middle_position_now)).getText().toString());
        screen.findViewById(com.ixrenix.apaas.widget.R.id.layout_exchange).performClick();
        assertEquals(AddressPickerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** The navigate button offers the phone's map apps; the one chosen (Tencent) plans a drive to the place. */
    @Test
    public void navigateRoutesToThePlaceInTheChosenMapApp() {
        PackageInfo qqmap = new PackageInfo();
        qqmap.packageName = "com.tencent.map";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qqmap);
        QuaroraLocationActivity screen = open();
        screen.findViewById(com.ixrenix.apaas.widget.R.id.guideline_layout).performClick();
        MaterialDialog apps = (MaterialDialog) ShadowDialog.getLatestDialog();
        apps.onItemSelected(apps, apps.getView(), 0, "腾讯地图", false);
        String route = shadowOf(screen).getNextStartedActivity().getDataString();
        assertTrue(route, route.startsWith("qqmap://map/routeplan?type=drive&to=Shanghai Huangpu&tocoord=31.2304,121.4737"));
    }

    /** The location screen opened for a place in Shanghai. */
    private static QuaroraLocationActivity open() {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        LocationValue place = new LocationValue(31.2304, 121.4737, "Shanghai Huangpu");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuaroraLocationActivity.class).putExtra("locationValue", place);
        return Robolectric.buildActivity(QuaroraLocationActivity.class, intent).setup().get();
    }
}
