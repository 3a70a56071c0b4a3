package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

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

/** The store page (type 60): the store loads, its visit work comes from the visit service, and the visit button opens the step list (61) with the work's steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreDetailTest {
    @Test
    public void theVisitButtonOpensTheStepList() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "store_detail", Map.of("id", "900001"));
        VisitStoreDetailPageActivity store = Robolectric.buildActivity(VisitStoreDetailPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(store).toString(), SignedIn.waitFor(store, "Harbor Foods"));
        SignedIn.waitFor(() -> store.getVisitButton().isShown());
        store.getVisitButton().performClick();

        VisitStepPageActivity steps = Robolectric.buildActivity(VisitStepPageActivity.class, SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(steps).toString(), SignedIn.waitFor(steps, "Shelf check"));
        session.server.stop(0);
    }
}
