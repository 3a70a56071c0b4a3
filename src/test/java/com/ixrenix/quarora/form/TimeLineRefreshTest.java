package com.ixrenix.quarora.form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.timeline.view.TimeLineView;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A refreshable time line (page qcontrols13_timeline): pulled down, it runs its onrefresh handler and shows the visit the backend got since the page opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeLineRefreshTest {
    @Test
    public void pullShowsTheNewVisit() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("qcontrols13_timeline").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "城东便利店"));
        served.post("/api/teapi/dy-biz/M_QC13_TL/L_QC13_TL_SAVE", "{\"kx_qc13_timeline\":{\"visittype_label\":\"visit\",\"axis_label\":\"拜访\",\"visittime\":\"1765947600000\","
                + "\"minutes\":\"15\",\"customerid\":\"900002\",\"customerid__customername\":\"好德便利\",\"visitcontent\":\"订单\",\"distance\":\"2.1\"}}");
        assertFalse(SignedIn.texts(page).toString().contains("好德便利"));
        Screens.find(page.getWindow().getDecorView(), TimeLineView.class).refresh();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "好德便利"));
        served.server.stop(0);
    }
}
