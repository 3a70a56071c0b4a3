package com.ixrenix.quarora.track;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track control of a served page: its onload request brings the visit points from the stand-in backend onto the map, and a tap on a point shows its card in the bottom panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackMapTest {
    @Test
    public void tappedPointShowsItsCard() throws Exception {
        SignedIn served = new SignedIn();
        ViewGroup card = tapSecondPoint(served);
        assertTrue(Screens.texts(card).toString(), Screens.texts(card).contains("好德便利"));
        ViewGroup track = (ViewGroup) card.getParent().getParent();
        ImageButton locate = track.findViewById(R.id.btn_location); // the locate button as a user finds it: an image of some size, which centres the map on the device
        assertTrue(locate.isShown() && locate.getWidth() > 0 && locate.getDrawable().getIntrinsicWidth() > 0);
        locate.performClick();
        CameraPosition camera = ((TextureMapView) track.findViewById(R.id.amap_track)).getMap().getCameraPosition();
        assertTrue(camera.target + " " + camera.zoom, camera.zoom == 20 && Math.abs(camera.target.latitude - 39.908823) < 1e-6 && Math.abs(camera.target.longitude - 116.39747) < 1e-6);
        served.server.stop(0);
    }

    /** The card panel of the track page, once the second visit point (好德便利) has been tapped on the map. */
    static ViewGroup tapSecondPoint(SignedIn served) throws Exception {
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("track").get();
        TextureMapView map = page.findViewById(R.id.amap_track);
        ViewGroup card = page.findViewById(R.id.form_track_map_dynamicview);
        SignedIn.waitFor(() -> {
            Point p = map.getMap().getProjection().toScreenLocation(new LatLng(31.24, 121.49));
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
            return card.getChildCount() > 0;
        });
        return card;
    }
}
