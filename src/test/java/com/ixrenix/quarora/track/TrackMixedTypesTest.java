package com.ixrenix.quarora.track;

import static org.junit.Assert.assertFalse;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A track of two point types (page visits15_track): after a type-1 point's card, a type-2 point's card shows its own layout (its note) alone, not under the first one's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class TrackMixedTypesTest {
    @Test
    public void anotherTypesCardShowsOnlyItsLayout() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("visits15_track").get();
        SignedIn.waitFor(() -> ": 2家".contentEquals(((TextView) page.findViewById(R.id.tv_top_count)).getText())); // its tab counts both points
        TextureMapView map = page.findViewById(R.id.amap_track);
        ViewGroup card = page.findViewById(R.id.form_track_map_dynamicview);
        tap(map, card, 31.2304, 121.4737, "华联超市");
        tap(map, card, 31.24, 121.49, "门店关闭");
        // the type-1 layout with its customer is gone from the card
        assertFalse(Screens.texts(card).toString(), Screens.texts(card).contains("华联超市"));
        page.finish();
        served.server.stop(0);
    }

    private static void tap(TextureMapView map, ViewGroup card, double lat, double lng, String shown) throws Exception {
        SignedIn.waitFor(() -> {
            Point p = map.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
            return Screens.texts(card).contains(shown) ? true : null;
        });
    }
}
