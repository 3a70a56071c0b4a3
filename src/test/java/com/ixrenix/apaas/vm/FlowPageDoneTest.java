package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.apaas.vm.scene.flowPage.FormFlowPageActivity2;
import com.ixrenix.apaas.widget.view.FormTabPageView2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A flow page (type 3) for a store: its onload runs before the tabs; a step's page calling __pageprocesscomplete marks its tab done for the day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowPageDoneTest {
    @Test
    public void aDoneStepIsTickedTheNextOpensAndTheTickStaysThatDay() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        served.openPage("widgets10b_flow_shelf").pause();
        FormFlowPageActivity2 flow = open();
        assertTrue(SignedIn.texts(flow).toString(), SignedIn.waitFor(flow, "Round started")); // the flow's onload
        assertTrue(SignedIn.texts(flow).toString(), SignedIn.waitFor(flow, "Shelf counted"));
        SignedIn.click(flow, "Shelf counted");
        FormTabPageView2 tabs = Screens.find(flow.getWindow().getDecorView(), FormTabPageView2.class);
        assertEquals(1, (int) SignedIn.waitFor(() -> tabs.getTabView().getSelectedTabPosition() == 1 ? 1 : null));
        assertEquals(View.VISIBLE, tick(tabs, 0));

        FormFlowPageActivity2 again = open();
        SignedIn.waitFor(again, "Shelf counted");
        FormTabPageView2 reopened = Screens.find(again.getWindow().getDecorView(), FormTabPageView2.class);
        assertTrue(SignedIn.waitFor(() -> tick(reopened, 0) == View.VISIBLE));
        assertEquals(View.GONE, tick(reopened, 1));
    }

    private static int tick(FormTabPageView2 tabs, int i) {
        return tabs.getTabView().getTabAt(i).getCustomView().findViewById(com.ixrenix.apaas.widget.R.id.tab_img).getVisibility();
    }

    private static FormFlowPageActivity2 open() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "widgets10b_flow", Map.of("storeid", "S12"));
        return Robolectric.buildActivity(FormFlowPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
    }
}
