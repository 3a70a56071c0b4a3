package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** With out-of-route visits off, a store outside today's visit plan is refused: the tip says so and no visit starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutOfPlanVisitTest {
    @Test
    public void aStoreOutsideThePlanIsRefused() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C3", "customertype", "905324680615956480", "storename", "Store Far"), null);
        SignedIn.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("当前门店不在当日拜访计划范围内")));
        assertNull(VisitWorkNavigation.INSTANCE.getVisitWorkStepModels());
        session.server.stop(0);
    }
}
