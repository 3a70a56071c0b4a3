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

    /** The store page opened for Harbor Foods; its visit button, once its visit work came, tapped: the step list (61). */
    private VisitStepPageActivity stepList() throws Exception {
        session = StoreVisitTest.signedInForVisits();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();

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
}
