package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.visitflow.activity.VisitLightFormActivity;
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

/** A visit whose first step is a light form: the step screen opens the light-form page, whose "complete" submits the step's collection to the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightFormStepTest {
    @Test
    public void theCompletedLightFormIsOnTheBackend() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();

        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C2", "customertype", "LF", "storename", "Store Two"), null);
        MaterialDialog works = waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("Light-form visit")).findFirst().orElse(null));
        works.onItemSelected(works, works.getView(), 1, "Light-form visit", false);
        VisitStepFormActivity stepScreen = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        Intent first = waitFor(() -> shadowOf(stepScreen).getNextStartedActivity());
        VisitLightFormActivity form = Robolectric.buildActivity(VisitLightFormActivity.class, first).setup().get();
        // the filled web form answers "complete" through the page's bridge
        form.getBridge().receiveJSMessage("{\"handlerName\":\"operation\",\"data\":\"{\\\"name\\\":\\\"complete\\\",\\\"collectionid\\\":\\\"LC1\\\"}\"}");
        waitFor(() -> { String r = session.post("/api/teapi/dy-biz/M_VISIT_LITHEFORM/L_VISIT_LITHEFORM_LIST",
                "{\"kx_visit_litheformcollect\":{\"collectionid\":\"LC1\"}}").toString();
            return r.contains("\"customerid\":\"C2\"") && r.contains("\"submittername\":\"Alice Chen\"") ? true : null; });
        session.server.stop(0);
    }
}
