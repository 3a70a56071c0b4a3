package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.visitflow.activity.VisitStepPageActivity;
import com.ixrenix.apaas.android.visitflow.activity.VisitStoreDetailPageActivity;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The store page (type 60) of a store whose customer type has two visit flows: its visit button offers both, and the flow chosen opens the step list (61) with that flow's steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreVisitChoiceTest {
    @Test
    public void theChosenFlowsStepsAreListed() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "visits13_store", Map.of("id", "V13S1"));
        VisitStoreDetailPageActivity store = Robolectric.buildActivity(VisitStoreDetailPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(store).toString(), SignedIn.waitFor(store, "Corner Mart"));
        SignedIn.waitFor(() -> store.getVisitButton().isShown());
        store.getVisitButton().performClick();

        MaterialDialog works = SignedIn.waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("Price audit visit")).findFirst().orElse(null));
        assertTrue(String.valueOf(Screens.texts(works.getWindow().getDecorView())).contains("Store visit"));
        works.onItemSelected(works, works.getView(), 1, "Price audit visit", false);
        VisitStepPageActivity steps = Robolectric.buildActivity(VisitStepPageActivity.class, SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(steps).toString(), SignedIn.waitFor(steps, "Price audit"));
        assertFalse(SignedIn.texts(steps).toString().contains("Shelf check"));
        session.server.stop(0);
    }
}
