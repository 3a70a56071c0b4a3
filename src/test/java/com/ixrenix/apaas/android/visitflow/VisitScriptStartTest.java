package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A served store page's script starts the store's visit (FlyCode VisitWork.startVisit): the step screen opens with the visit work's steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitScriptStartTest {
    @Test
    public void thePagesScriptStartsTheVisit() throws Exception {
        SignedIn session = VisitScriptNextStepTest.signedInWithScripts();
        Activity page = storePage(session, "Visit the store");
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(steps).toString(), waitFor(steps, "Shelf check"));
        session.server.stop(0);
    }

    /** The served store page visits16_store (Store One, C1) opened and its button with the text tapped. */
    static Activity storePage(SignedIn session, String button) throws Exception {
        Activity page = session.openPage("visits16_store").get();
        waitFor(page, button);
        SignedIn.click(page, button);
        return page;
    }
}
