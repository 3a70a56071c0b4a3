package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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

/** A step form whose submit links to a named step of its flow (nextstep type link): once submitted, the visit goes on to that step, past the step between. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitLinkStepTest {
    @Test
    public void theSubmitOpensTheLinkedStep() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C13", "customertype", "V13L", "storename", "Store Thirteen"), null);
        MaterialDialog works = SignedIn.waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("Linked visit")).findFirst().orElse(null));
        works.onItemSelected(works, works.getView(), 1, "Linked visit", false);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        VisitFormPageActivity greeting = Robolectric.buildActivity(VisitFormPageActivity.class, SignedIn.waitFor(() -> shadowOf(steps).getNextStartedActivity())).setup().get();
        SignedIn.waitFor(() -> StoreVisitTest.edit(greeting.findViewById(R.id.paasform))).setText("hello");
        greeting.findViewById(R.id.button_submit).performClick();

        Intent next = SignedIn.waitFor(() -> shadowOf(steps).getNextStartedActivity());
        VisitFormPageActivity linked = Robolectric.buildActivity(VisitFormPageActivity.class, next).setup().get();
        assertTrue(SignedIn.texts(linked).toString(), SignedIn.waitFor(linked, "Price check"));
        session.server.stop(0);
    }
}
