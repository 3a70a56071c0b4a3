package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The work moments control: a moment's favourite button runs the page's collect handler; the moment shows as kept, and is kept on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkMomentCollectTest {
    @Test
    public void keptMomentShowsAsFavourite() throws Exception {
        SignedIn served = new SignedIn();
        FormPageActivity2 page = WorkMomentCommentTest.open(served, "qcontrols12_moments");
        page.findViewById(R.id.work_moments_item_collect_button).performClick();
        SignedIn.waitFor(() -> page.findViewById(R.id.work_moments_item_collect_button).isSelected());
        assertTrue(served.post("/api/teapi/dy-biz/M_GZQ/L_GZQ_LIST", "{\"kx_gzq_content\":{\"dimensionid\":\"store\"}}").toString().contains("\"iscollect\":\"1\""));
        served.server.stop(0);
    }
}
