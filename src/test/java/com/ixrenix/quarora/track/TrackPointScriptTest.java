package com.ixrenix.quarora.track;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track page's card: its 选定 button's script reads the touched point's customer from the track control (its focused row) into the page's field 选定客户, which stands on the screen below the map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class TrackPointScriptTest {
    @Test
    public void scriptReadsTheTappedPoint() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = TrackNavigationTest.tapSecondPoint(served);
        Finger.tap(SignedIn.find(page.findViewById(R.id.form_track_map_dynamicview), "选定"));
        EditText picked = Screens.find(page.getWindow().getDecorView(), EditText.class);
        assertTrue(TrackMapTest.box(page.findViewById(R.id.amap_track))[3] <= TrackMapTest.box(SignedIn.find(page.getWindow().getDecorView(), "选定客户"))[1] && Screens.onScreen(picked));
        assertTrue(String.valueOf(picked.getText()), SignedIn.waitFor(() -> "好德便利".contentEquals(picked.getText())));
        served.server.stop(0);
    }
}
