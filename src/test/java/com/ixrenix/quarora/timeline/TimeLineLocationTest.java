package com.ixrenix.quarora.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.timeline.view.TimeLineView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time line control's location row: a location report of the day's track from the backend shows with its address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeLineLocationTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void locationReportShowsItsAddress() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules12_timeline").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "广州市天河区体育西路191号"));
        assertEquals("[]", Screens.unreadable(Screens.find(page.getWindow().getDecorView(), TimeLineView.class)).toString()); // its address and time readable on a 360x640 dp screen
        served.server.stop(0);
    }
}
