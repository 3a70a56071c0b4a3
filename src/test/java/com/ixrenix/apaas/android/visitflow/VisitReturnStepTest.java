package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A step whose submit returns (nextstep type return): once the first step is submitted, its form closes back to the step screen, which stays while a step is left, and no next step opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitReturnStepTest {
    @Test
    public void theSubmittedStepReturnsToTheStepScreen() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C14R", "customertype", "V14R", "storename", "Store Fourteen R"), null);
        MaterialDialog works = SignedIn.waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("Returning visit")).findFirst().orElse(null));
        works.onItemSelected(works, works.getView(), 1, "Returning visit", false);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        VisitFormPageActivity order = Robolectric.buildActivity(VisitFormPageActivity.class, SignedIn.waitFor(() -> shadowOf(steps).getNextStartedActivity())).setup().get();
        SignedIn.waitFor(order, "Order check");
        SignedIn.waitFor(() -> StoreVisitTest.edit(order.findViewById(R.id.paasform))).setText("all in stock");
        order.findViewById(R.id.button_submit).performClick();

        assertTrue(SignedIn.waitFor(order::isFinishing));
        SignedIn.pump();
        assertFalse(steps.isFinishing());
        assertNull(shadowOf(steps).getNextStartedActivity());
        session.server.stop(0);
    }
}
