package com.ixrenix.apaas.widget.view.storerecommendation;

import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The store recommendation control in map mode: the stores its search finds within its distance of the current position show, nearest first;
 *  a store's marker picks its row, and a row's 路线 offers the map apps for the route to its store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreRecommendationMapTest {
    @Test
    public void nearbyStoresShowNearestFirst() throws Exception {
        SignedIn session = new SignedIn();
        NavigationActivity page = opened(session);
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Store Two"));
        String shown = SignedIn.texts(page).toString();
        assertTrue(shown, shown.indexOf("Store One") < shown.indexOf("Store Two") && !shown.contains("Store Far") && shown.contains("m | Dongchang'an Jie 1"));
        session.server.stop(0);
    }

    /** A store's marker tapped on the map: its row in the list below is picked (highlighted). */
    @Test
    public void aTappedMarkerPicksItsStore() throws Exception {
        SignedIn session = new SignedIn();
        NavigationActivity page = opened(session);
        assertTrue(SignedIn.waitFor(page, "Store Two"));
        TextureMapView map = Screens.find(page.getWindow().getDecorView(), TextureMapView.class);
        View list = page.findViewById(com.ixrenix.apaas.widget.R.id.storelist);
        View picked = SignedIn.waitFor(() -> {
            Point p = map.getMap().getProjection().toScreenLocation(new LatLng(39.9150, 116.4040)); // Store Two's place
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
            return highlighted(list);
        });
        String row = Screens.texts(picked).toString();
        assertTrue(row, row.contains("Store Two") && !row.contains("Store One"));
        session.server.stop(0);
    }

    /** On a 360x640 dp screen, a touch on a store row's 路线 offers the phone's map apps for the route to that store. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aStoresRouteOffersTheMapApps() throws Exception {
        SignedIn session = new SignedIn();
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        NavigationActivity page = opened(session);
        assertTrue(SignedIn.waitFor(page, "Store Two"));
        StoreRecommendationTipTest.touch(page, SignedIn.find(page.getWindow().getDecorView(), "路线"));
        android.app.Dialog maps = SignedIn.waitFor(ShadowDialog::getLatestDialog);
        assertTrue(Screens.texts(maps.getWindow().getDecorView()).toString(), Screens.texts(maps.getWindow().getDecorView()).contains("高德地图"));
        session.server.stop(0);
    }

    /** The list row drawn picked (grey), or null. */
    private static View highlighted(View v) {
        if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == 0xffcccccc) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = highlighted(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static NavigationActivity opened(SignedIn session) throws Exception {
        VMService.INSTANCE.startup();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString("{\"type\":\"storerecommendation\",\"code\":\"sr\","
                + "\"displaymode\":\"map\",\"distance\":\"1\",\"url\":\"" + session.base + "/openapi/100000/di/store/pageList\"}").getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        return page;
    }
}
