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

/** A visit step's page script moves the visit on (FlyCode VisitWork.gotoNextStep): its button opens the work's next step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitScriptNextStepTest {
    @Test
    public void theScriptOpensTheNextStep() throws Exception {
        SignedIn session = signedInWithScripts();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C5", "customertype", "V10B", "storename", "Store Five"), null);
        MaterialDialog works = waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("Scripted visit")).findFirst().orElse(null));
        works.onItemSelected(works, works.getView(), 1, "Scripted visit", false);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        VisitFormPageActivity greeting = Robolectric.buildActivity(VisitFormPageActivity.class, waitFor(() -> shadowOf(steps).getNextStartedActivity())).setup().get();
        waitFor(greeting, "Go on");
        SignedIn.click(greeting, "Go on");
        VisitFormPageActivity next = Robolectric.buildActivity(VisitFormPageActivity.class, waitFor(() -> shadowOf(greeting).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(next).toString(), waitFor(next, "Stock count"));
        session.server.stop(0);
    }

    /** Signed in for visits, with the visit's script objects and the page actions registered as init() does. */
    static SignedIn signedInWithScripts() throws Exception {
        VisitflowRegister.INSTANCE.register(); // as init() does, before the script engine opens at login
        SignedIn session = StoreVisitTest.signedInForVisits();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        return session;
    }
}
