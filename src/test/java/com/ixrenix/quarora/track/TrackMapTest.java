package com.ixrenix.quarora.track;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track control of a served page: its onload request brings the visit points from the stand-in backend onto the map, and a touch on a point shows its card, with its words, in the bottom panel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class TrackMapTest {
    @Test
    public void tappedPointShowsItsCard() throws Exception {
        SignedIn served = new SignedIn();
        ViewGroup card = tapSecondPoint(served);
        int[] words = box(SignedIn.find(card, "好德便利")), panel = box(card.getRootView().findViewById(R.id.bottom_layout_rl));
        ViewGroup track = (ViewGroup) card.getParent().getParent();
        ImageButton locate = track.findViewById(R.id.btn_location); // the locate button as a user finds it: an image of some size, which centres the map on the device
        assertTrue(locate.getDrawable().getIntrinsicWidth() > 0 && box(locate)[3] <= panel[1] && panel[1] <= words[1]);
        TextureMapView map = track.findViewById(R.id.amap_track);
        SignedIn.waitFor(() -> map.getMap().getCameraPosition().zoom != 17); // the map fitted to the points
        Finger.tap(locate);
        CameraPosition camera = map.getMap().getCameraPosition();
        assertTrue(camera.target + " " + camera.zoom, camera.zoom == 20 && Math.abs(camera.target.latitude - 39.908823) < 1e-6 && Math.abs(camera.target.longitude - 116.39747) < 1e-6);
        served.server.stop(0);
    }

    /** The card panel of the track page, once the second visit point (好德便利) has been tapped on the map. */
    static ViewGroup tapSecondPoint(SignedIn served) throws Exception {
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("track").get();
        SignedIn.waitFor(() -> ": 2家".contentEquals(((TextView) page.findViewById(R.id.tv_top_count)).getText())); // loaded: the points, then their count
        ViewGroup card = page.findViewById(R.id.form_track_map_dynamicview);
        SignedIn.waitFor(() -> {
            touch(card.getRootView(), new LatLng(31.24, 121.49));
            return card.getChildCount() > 0;
        });
        SignedIn.pump();
        return card;
    }

    /** A touch on the map of the window's root at the place, given to the map itself: the points it fits lie at its edges, the second one under the locate button. */
    static void touch(View root, LatLng place) {
        TextureMapView map = root.findViewById(R.id.amap_track);
        Point p = map.getMap().getProjection().toScreenLocation(place);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** Where the view lies on the screen (left, top, right, bottom), once it is shown there with a size. */
    static int[] box(View view) {
        assertTrue(view + " is not on the screen", Screens.onScreen(view));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[]{at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()};
    }
}
