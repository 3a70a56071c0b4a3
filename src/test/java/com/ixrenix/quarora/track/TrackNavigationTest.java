package com.ixrenix.quarora.track;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.model.LatLng;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The track page's card: its navigation button offers the installed map app, which gets the route to the tapped visit point. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackNavigationTest {
    @Test
    public void cardButtonRoutesToThePoint() throws Exception {
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        SignedIn served = new SignedIn();
        FormPageActivity2 page = tapSecondPoint(served);
        ViewGroup card = page.findViewById(R.id.form_track_map_dynamicview);
        SignedIn.click(card, "导航");
        MaterialDialog dialog = SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null ? (MaterialDialog) ShadowDialog.getLatestDialog() : null); // not the loading dialog
        dialog.onItemSelected(dialog, dialog.getView(), 0, "高德地图", false);
        String route = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity()).getDataString();
        assertTrue(route, route.startsWith("amapuri://route/plan?dlat=31.24&dlon=121.49&dname=好德便利"));
        served.server.stop(0);
    }

    /** The page modules13_track once its second visit point (好德便利) has been tapped and its card shows. */
    static FormPageActivity2 tapSecondPoint(SignedIn served) throws Exception {
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13_track").get();
        SignedIn.waitFor(page, ": 2家"); // the count's answer hides a card shown before it
        ViewGroup card = page.findViewById(R.id.form_track_map_dynamicview);
        SignedIn.waitFor(() -> {
            TrackMapTest.touch(card.getRootView(), new LatLng(31.24, 121.49));
            return card.getChildCount() > 0;
        });
        SignedIn.pump();
        return page;
    }
}
