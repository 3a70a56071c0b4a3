package com.ixrenix.quarora.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track page's tab of the visit line: its icon, 拜访 and the count of its points side by side; a tap takes its points off the map (a tap on a point shows no card), a second tap puts them back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class TrackTabTest {
    @Test
    public void tabTakesThePointsOffAndBack() throws Exception {
        SignedIn served = new SignedIn();
        ViewGroup card = TrackMapTest.tapSecondPoint(served);
        View root = card.getRootView(), panel = root.findViewById(R.id.bottom_layout_rl);
        View tab = ((ViewGroup) root.findViewById(R.id.layout_track_tab_room)).getChildAt(0);
        int[] icon = TrackMapTest.box(tab.findViewById(R.id.img_top_icon)), title = TrackMapTest.box(tab.findViewById(R.id.tv_top_title)), count = TrackMapTest.box(tab.findViewById(R.id.tv_top_count));
        assertTrue(icon[2] <= title[0] && title[2] <= count[0] && title[1] < count[3] && count[1] < title[3]);
        assertEquals(": 2家", ((TextView) tab.findViewById(R.id.tv_top_count)).getText().toString()); // the line's two points counted
        Finger.tap(tab);
        assertEquals(View.GONE, panel.getVisibility());
        TrackMapTest.touch(root, new LatLng(31.24, 121.49));
        assertEquals(View.GONE, panel.getVisibility());
        Finger.tap(tab);
        TrackMapTest.touch(root, new LatLng(31.24, 121.49));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(Screens.texts(card).contains("好德便利"));
        served.server.stop(0);
    }
}
