package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A submitted step opens the visit's next step; the end step stays shut on the step list while a must-do step has no record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitNextStepTest {
    @Test
    public void theNextStepOpensAndTheEndStepWaits() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C4", "customertype", "905324680615956480", "storename", "Store Four"), null);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        VisitFormPageActivity form = Robolectric.buildActivity(VisitFormPageActivity.class, waitFor(() -> shadowOf(steps).getNextStartedActivity())).setup().get();
        waitFor(() -> StoreVisitTest.edit(form.findViewById(R.id.paasform))).setText("done");
        form.findViewById(R.id.button_submit).performClick();
        Intent next = waitFor(() -> shadowOf(steps).getNextStartedActivity());
        steps.clickedItemAtIndex(2);
        assertNull(shadowOf(steps).getNextStartedActivity());
        assertTrue(SignedIn.waitFor(Robolectric.buildActivity(VisitFormPageActivity.class, next).setup().get(), "Shelf check"));
        session.server.stop(0);
    }
}
