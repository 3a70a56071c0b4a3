package com.ixrenix.quarora.track;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track page's card: a button's script reads the tapped point's customer from the track control (its focused row) into the page's field. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackPointScriptTest {
    @Test
    public void scriptReadsTheTappedPoint() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = TrackNavigationTest.tapSecondPoint(served);
        SignedIn.click(page.findViewById(R.id.form_track_map_dynamicview), "选定");
        EditText picked = Screens.find(page.getWindow().getDecorView(), EditText.class);
        assertTrue(String.valueOf(picked.getText()), SignedIn.waitFor(() -> "好德便利".contentEquals(picked.getText())));
        served.server.stop(0);
    }
}
