package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.ixrenix.apaas.android.visitflow.spu.VisitSelectPurposeActivity;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Visit purposes chosen earlier today: the step screen names them, and a tap on them reopens the choice with them ticked; the purposes changed there are saved for the store and named. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitPurposeChangeTest {
    @Test
    public void theChosenPurposesAreChanged() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        session.post("/api/customervisit/v1.0/visitworkexecute/saveVisitPurpose", "{\"customerid\":\"C1\",\"purposeids\":[\"PU1\"]}");
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C1", "customertype", "PT", "storename", "Store One"), null);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(steps).toString(), SignedIn.waitFor(steps, "Shelf audit"));

        steps.findViewById(R.id.lly_purpose).performClick();
        Intent choice = SignedIn.waitFor(() -> {
            Intent next = shadowOf(steps).getNextStartedActivity();
            while (next != null && !VisitSelectPurposeActivity.class.getName().equals(next.getComponent().getClassName())) next = shadowOf(steps).getNextStartedActivity();
            return next;
        });
        VisitSelectPurposeActivity purposes = Robolectric.buildActivity(VisitSelectPurposeActivity.class, choice).setup().get();
        assertTrue(SignedIn.texts(purposes).toString(), SignedIn.waitFor(purposes, "Display check"));
        tick(purposes, "Shelf audit");
        tick(purposes, "Display check");
        purposes.findViewById(R.id.tv_submit).performClick();

        assertTrue(SignedIn.texts(steps).toString(), SignedIn.waitFor(steps, "Display check") && !SignedIn.texts(steps).toString().contains("Shelf audit"));
        String chosen = session.post("/api/customervisit/v1.0/visitworkexecute/getExecutionConfig", "{\"customerid\":\"C1\"}").toString();
        assertTrue(chosen, chosen.contains("PU13") && !chosen.contains("PU1\""));
        session.server.stop(0);
    }

    /** Taps the tick box of the purpose row named so. */
    private static void tick(Activity purposes, String name) {
        ViewGroup rows = purposes.findViewById(R.id.recyclerview_visit_step);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (Screens.texts(rows.getChildAt(i)).contains(name)) rows.getChildAt(i).findViewById(R.id.cb_check).performClick();
    }
}
