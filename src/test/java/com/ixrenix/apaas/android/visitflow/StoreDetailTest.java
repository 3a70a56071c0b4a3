package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity;
import com.ixrenix.apaas.android.visitflow.activity.VisitStepPageActivity;
import com.ixrenix.apaas.android.visitflow.activity.VisitStoreDetailPageActivity;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The store page (type 60): the store loads, its visit work comes from the visit service, and the visit button opens the step list (61) with the work's steps, where a tapped step opens its form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreDetailTest {
    private SignedIn session;

    private VisitStepPageActivity stepList() throws Exception {
        session = StoreVisitTest.signedInForVisits();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        return visitButton();
    }

    /** The store page opened for Harbor Foods; its visit button, once its visit work came, tapped: the step list (61). */
    private static VisitStepPageActivity visitButton() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "store_detail", Map.of("id", "900001"));
        VisitStoreDetailPageActivity store = Robolectric.buildActivity(VisitStoreDetailPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(store).toString(), SignedIn.waitFor(store, "Harbor Foods"));
        SignedIn.waitFor(() -> store.getVisitButton().isShown());
        store.getVisitButton().performClick();
        return Robolectric.buildActivity(VisitStepPageActivity.class, SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
    }

    @Test
    public void theVisitButtonOpensTheStepList() throws Exception {
        VisitStepPageActivity steps = stepList();
        assertTrue(SignedIn.texts(steps).toString(), SignedIn.waitFor(steps, "Shelf check"));
        session.server.stop(0);
    }

    /** A step tapped on the step list opens its form (62) for that step. */
    @Test
    public void aTappedStepOpensItsForm() throws Exception {
        VisitStepPageActivity steps = stepList();
        SignedIn.waitFor(steps, "Check in");
        SignedIn.click(steps, "Check in");
        VisitFormPageActivity form = Robolectric.buildActivity(VisitFormPageActivity.class, SignedIn.waitFor(() -> shadowOf(steps).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(form).toString(), SignedIn.waitFor(form, "Check in"));
        session.server.stop(0);
    }

    /** From the store's step list the visit runs through its three steps, each submitted step opening the next, to the check-out's record, which ends the store's visit on the backend; the store's step list opened again shows the three steps done. */
    @Test
    public void theVisitRunsToItsEnd() throws Exception {
        VisitStepPageActivity steps = stepList();
        SignedIn.waitFor(steps, "Check in");
        SignedIn.click(steps, "Check in");
        Activity[] from = {steps};
        for (String step : new String[]{"Check in", "Shelf check", "Check out"}) { // each submitted step opens the next
            VisitFormPageActivity form = Robolectric.buildActivity(VisitFormPageActivity.class, SignedIn.waitFor(() -> shadowOf(from[0]).getNextStartedActivity())).setup().get();
            assertTrue(SignedIn.texts(form).toString(), SignedIn.waitFor(form, step));
            SignedIn.waitFor(() -> StoreVisitTest.edit(form.findViewById(R.id.paasform))).setText(step);
            form.findViewById(R.id.button_submit).performClick();
            from[0] = form;
        }
        SignedIn.waitFor(() -> session.post("/api/customervisit/v1.0/visitworkexecute/checkUncompletedVisitWork", "{}").toString().contains("\"hasunfinished\":false") ? true : null);
        VisitStepPageActivity again = visitButton(); // the store's step list again: its steps done
        SignedIn.waitFor(() -> java.util.Collections.frequency(SignedIn.texts(again), "完成") == 3);
        session.server.stop(0);
    }
}
