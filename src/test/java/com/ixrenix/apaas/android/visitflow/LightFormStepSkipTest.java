package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.visitflow.activity.VisitLightFormActivity;
import com.ixrenix.apaas.android.visitflow.activity.VisitSkipActivity;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A light-form visit step that may be skipped: its navigation bar's 跳过 asks for the reason, the skip with its reason is on the backend and the visit goes on to its next step; the submitted and the skipped step count done on the step screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightFormStepSkipTest {
    @Test
    public void theSkipAndItsReasonAreOnTheBackend() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C25", "customertype", "LK", "storename", "Store Twenty-Five"), null);
        MaterialDialog works = waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("Light-form survey visit")).findFirst().orElse(null));
        works.onItemSelected(works, works.getView(), 1, "Light-form survey visit", false);
        VisitStepFormActivity stepScreen = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        VisitLightFormActivity first = Robolectric.buildActivity(VisitLightFormActivity.class, waitFor(() -> shadowOf(stepScreen).getNextStartedActivity())).setup().get();
        first.getBridge().receiveJSMessage("{\"handlerName\":\"operation\",\"data\":\"{\\\"name\\\":\\\"complete\\\",\\\"collectionid\\\":\\\"LC25\\\"}\"}");

        VisitLightFormActivity second = Robolectric.buildActivity(VisitLightFormActivity.class, waitFor(() -> shadowOf(first).getNextStartedActivity())).setup().get();
        SignedIn.click(second, "跳过");
        ShadowActivity.IntentForResult ask = shadowOf(second).getNextStartedActivityForResult();
        VisitSkipActivity skip = Robolectric.buildActivity(VisitSkipActivity.class, ask.intent).setup().get();
        ((EditText) skip.findViewById(R.id.tv_skip_reason)).setText("No competitor shelf");
        skip.onClickRightButton(skip.findViewById(com.ixrenix.apaas.widget.R.id.nav_right_btn));
        shadowOf(second).receiveResult(ask.intent, 0, shadowOf(skip).getResultIntent());

        waitFor(() -> session.post("/api/teapi/dy-biz/M_VISITS12B_SKIP/L_VISITS12B_SKIP_LIST", "{\"kx_parameters\":{\"customerid\":\"C25\"}}")
                .toString().contains("\"skipreason\":\"No competitor shelf\"") ? true : null);
        waitFor(() -> shadowOf(second).getNextStartedActivity()); // the check-out step
        for (int step : new int[]{1, 2}) { // the step screen, pulled to refresh, has both light-form steps done (in order, each opens once the one before is)
            waitFor(() -> { stepScreen.onRefresh(); stepScreen.clickedItemAtIndex(step); return shadowOf(stepScreen).getNextStartedActivity(); });
        }
        session.server.stop(0);
    }
}
