package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Application;
import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import java.util.Map;

/** A visit step's page script switches the visit to a named step (FlyCode VisitWork.switchStep): its button opens that step, passing the one between; the script reads the step's submit parameters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitSwitchStepTest {
    private SignedIn session;

    /** The visit "Switching visit" started at a store; its first step, Greeting, whose page script has the buttons. */
    private VisitFormPageActivity greeting() throws Exception {
        session = VisitScriptNextStepTest.signedInWithScripts();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C5", "customertype", "V11", "storename", "Store Five"), null);
        MaterialDialog works = waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("Switching visit")).findFirst().orElse(null));
        works.onItemSelected(works, works.getView(), 1, "Switching visit", false);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        VisitFormPageActivity greeting = Robolectric.buildActivity(VisitFormPageActivity.class, waitFor(() -> shadowOf(steps).getNextStartedActivity())).setup().get();
        waitFor(greeting, "Skip ahead");
        return greeting;
    }

    @Test
    public void theScriptOpensTheNamedStep() throws Exception {
        VisitFormPageActivity greeting = greeting();
        SignedIn.click(greeting, "Skip ahead");
        VisitFormPageActivity next = Robolectric.buildActivity(VisitFormPageActivity.class, waitFor(() -> shadowOf(greeting).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(next).toString(), waitFor(next, "Stock count"));
        session.server.stop(0);
    }

    /** The script reads the current step's submit parameters (FlyCode VisitWork.currentStepSubmitParam): the step's id shows on the page. */
    @Test
    public void theScriptReadsTheStepParameters() throws Exception {
        VisitFormPageActivity greeting = greeting();
        SignedIn.click(greeting, "Read step");
        assertTrue(SignedIn.texts(greeting).toString(), waitFor(greeting, "S1111"));
        session.server.stop(0);
    }
}
