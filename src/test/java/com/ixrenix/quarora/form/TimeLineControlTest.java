package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time line control of a served page: the day's sign-in and visit from the backend show as rows with their details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeLineControlTest {
    @Test
    public void daysTrackShowsAsRows() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("timeline").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "城东便利店"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).toString().contains("北京市东城区正义路2号"));
        served.server.stop(0);
    }
}
