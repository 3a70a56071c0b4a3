package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity;
import com.ixrenix.apaas.android.visitflow.activity.VisitSkipActivity;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper;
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

/** A form step (62) that may be skipped: its menu's 跳过 asks for the reason (VisitSkipActivity), the page's skip event sends it to the backend and the visit goes on to its next step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitFormStepSkipTest {
    @Test
    public void theSkipAndItsReasonAreOnTheBackend() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C16", "customertype", "V16K", "storename", "Store Sixteen"), null);
        MaterialDialog works = waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("Skippable step visit")).findFirst().orElse(null));
        works.onItemSelected(works, works.getView(), 1, "Skippable step visit", false);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        VisitFormPageActivity checkIn = Robolectric.buildActivity(VisitFormPageActivity.class, waitFor(() -> shadowOf(steps).getNextStartedActivity())).setup().get();
        waitFor(() -> StoreVisitTest.edit(checkIn.findViewById(R.id.paasform))).setText("in");
        checkIn.findViewById(R.id.button_submit).performClick();

        VisitFormPageActivity competitor = Robolectric.buildActivity(VisitFormPageActivity.class, next(steps, checkIn, "Competitor check")).setup().get();
        waitFor(() -> { // the step list pulled to refresh until it holds the check-in's record (the check-out waits for it)
            if (VisitWorkNavigation.INSTANCE.getVisitWorkStepModels()[0].getWorkRecord() == null) steps.onRefresh();
            return VisitWorkNavigation.INSTANCE.getVisitWorkStepModels()[0].getWorkRecord();
        });
        waitFor(competitor, "跳过");
        SignedIn.click(competitor, "跳过");
        ShadowActivity.IntentForResult ask = waitFor(() -> shadowOf(competitor).getNextStartedActivityForResult());
        VisitSkipActivity skip = Robolectric.buildActivity(VisitSkipActivity.class, ask.intent).setup().get();
        ((EditText) skip.findViewById(R.id.tv_skip_reason)).setText("No competitor shelf");
        skip.onClickRightButton(skip.findViewById(com.ixrenix.apaas.widget.R.id.nav_right_btn));
        shadowOf(competitor).receiveResult(ask.intent, 0, shadowOf(skip).getResultIntent());

        waitFor(() -> session.post("/api/teapi/dy-biz/M_VISITS16_SKIP/L_VISITS16_SKIP_LIST", "{\"kx_visits16_skip\":{}}")
                .toString().contains("\"skipreason\":\"No competitor shelf\"") ? true : null);
        assertTrue(SignedIn.waitFor(Robolectric.buildActivity(VisitFormPageActivity.class, next(steps, competitor, "Check out")).setup().get(), "Check out"));
        session.server.stop(0);
    }

    /** The page of the named step, started from the step screen or from the step before (either may also start the step just left again). */
    private static Intent next(Activity steps, Activity page, String step) throws Exception {
        return waitFor(() -> {
            for (Activity from : new Activity[]{page, steps}) {
                for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                    FormPageNavHelper.NavParam nav = i.getParcelableExtra("navParam");
                    if (nav != null && step.equals(nav.getParam().get("title"))) return i;
                }
            }
            return null;
        });
    }
}
