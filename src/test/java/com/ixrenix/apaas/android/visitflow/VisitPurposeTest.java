package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.android.visitflow.spu.VisitSelectPurposeActivity;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Visit purposes: a visit that needs them opens the purpose choice from its step screen; the chosen purpose is saved for the store and named on the step screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitPurposeTest {
    @Test
    public void theChosenPurposeIsSavedAndShown() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C1", "customertype", "PT", "storename", "Store One"), null);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        VisitSelectPurposeActivity purposes = Robolectric.buildActivity(VisitSelectPurposeActivity.class, SignedIn.waitFor(() -> shadowOf(steps).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(purposes).toString(), SignedIn.waitFor(purposes, "Shelf audit"));
        purposes.findViewById(R.id.img_select).performClick();
        purposes.findViewById(R.id.tv_submit).performClick();

        assertTrue(SignedIn.texts(steps).toString(), SignedIn.waitFor(steps, "Shelf audit"));
        assertTrue(session.post("/api/customervisit/v1.0/visitworkexecute/getExecutionConfig", "{\"customerid\":\"C1\",\"visitdate\":\""
                + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "\"}").toString().contains("PU1"));
        session.server.stop(0);
    }
}
