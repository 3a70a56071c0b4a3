package com.ixrenix.quarora.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track page's tab of the visit line: a tap takes its points off the map (a tap on a point shows no card), a second tap puts them back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackTabTest {
    @Test
    public void tabTakesThePointsOffAndBack() throws Exception {
        SignedIn served = new SignedIn();
        ViewGroup card = TrackMapTest.tapSecondPoint(served);
        View root = card.getRootView(), panel = root.findViewById(R.id.bottom_layout_rl);
        View tab = ((ViewGroup) root.findViewById(R.id.layout_track_tab_room)).getChildAt(0);
        tab.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        tapPoint(root);
        assertEquals(View.GONE, panel.getVisibility());
        tab.performClick();
        tapPoint(root);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(Screens.texts(card).contains("好德便利"));
        served.server.stop(0);
    }

    private static void tapPoint(View root) {
        TextureMapView map = root.findViewById(R.id.amap_track);
        Point p = map.getMap().getProjection().toScreenLocation(new LatLng(31.24, 121.49));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }
}
