package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The group list control of a served page: the visit records load grouped by store, a tapped visit item opens the page its link names, showing the visit's customer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupListTest {
    @Test
    public void tappedVisitOpensItsPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("visit_groups").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "陈列检查"));
        SignedIn.click(page, "陈列检查");
        FormPageActivity2 opened = Robolectric.buildActivity(FormPageActivity2.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(opened).toString(), SignedIn.waitFor(opened, "021-5550101"));
        served.server.stop(0);
    }
}
