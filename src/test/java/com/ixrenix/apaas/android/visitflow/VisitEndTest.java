package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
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

/** A visit runs through its three steps to the end step, whose record ends the store's visit on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitEndTest {
    @Test
    public void theVisitRunsToItsEnd() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C5", "customertype", "905324680615956480", "storename", "Store Five"), null);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        Intent next = waitFor(() -> shadowOf(steps).getNextStartedActivity());
        for (String step : new String[]{"Check in", "Shelf check", "Check out"}) {
            VisitFormPageActivity form = Robolectric.buildActivity(VisitFormPageActivity.class, next).setup().get();
            SignedIn.waitFor(form, step);
            waitFor(() -> StoreVisitTest.edit(form.findViewById(R.id.paasform))).setText(step);
            form.findViewById(R.id.button_submit).performClick();
            // the check-in opens the next step; after the shelf check the step list, pulled to refresh, opens the end step
            if (!step.equals("Check out")) next = waitFor(() -> { if (step.equals("Shelf check")) { steps.onRefresh(); steps.clickedItemAtIndex(2); } return shadowOf(steps).getNextStartedActivity(); });
        }
        waitFor(() -> session.post("/api/customervisit/v1.0/visitworkexecute/checkUncompletedVisitWork", "{}").toString().contains("\"hasunfinished\":false") ? true : null);
        session.server.stop(0);
    }
}
