package com.ixrenix.quarora.track;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track page's header: the visit count that the backend gives with the track shows on the visit line's tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackCountTest {
    @Test
    public void visitTabShowsTheCount() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13_track").get();
        TextView count = page.findViewById(R.id.tv_top_count);
        assertTrue(String.valueOf(count.getText()), SignedIn.waitFor(() -> ": 2家".contentEquals(count.getText())));
        served.server.stop(0);
    }
}
