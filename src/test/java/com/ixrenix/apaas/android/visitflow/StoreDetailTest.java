package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity;
import com.ixrenix.apaas.android.visitflow.activity.VisitStepPageActivity;
import com.ixrenix.apaas.android.visitflow.activity.VisitStoreDetailPageActivity;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;

/** The store page (type 60): the store loads, its visit work comes from the visit service, and the visit button opens the step list (61) with the work's steps, where a tapped step opens its form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreDetailTest {
    private SignedIn session;

    private VisitStepPageActivity stepList() throws Exception {
        session = StoreVisitTest.signedInForVisits();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        return visitButton();
    }

    /** The store page opened for Harbor Foods; its visit button, once its visit work came, tapped: the step list (61). */
    private static VisitStepPageActivity visitButton() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "store_detail", Map.of("id", "900001"));
        VisitStoreDetailPageActivity store = Robolectric.buildActivity(VisitStoreDetailPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(store).toString(), SignedIn.waitFor(store, "Harbor Foods"));
        SignedIn.waitFor(() -> store.getVisitButton().isShown());
        store.getVisitButton().performClick();
        return Robolectric.buildActivity(VisitStepPageActivity.class, SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
    }

    @Test
    public void theVisitButtonOpensTheStepList() throws Exception {
        VisitStepPageActivity steps = stepList();
        assertTrue(SignedIn.texts(steps).toString(), SignedIn.waitFor(steps, "Shelf check"));
        session.server.stop(0);
    }

    /** A step tapped on the step list opens its form (62) for that step. */
    @Test
    public void aTappedStepOpensItsForm() throws Exception {
        VisitStepPageActivity steps = stepList();
        SignedIn.waitFor(steps, "Check in");
        SignedIn.click(steps, "Check in");
        VisitFormPageActivity form = Robolectric.buildActivity(VisitFormPageActivity.class, SignedIn.waitFor(() -> shadowOf(steps).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(form).toString(), SignedIn.waitFor(form, "Check in"));
        session.server.stop(0);
    }

    /** Check in submitted from the step list, the shelf check that it opens submitted: once home's background update has brought the visit's records into the offline table, the store's step list opened again shows both done and opens the check-out. */
    @Test
    public void theDoneStepsOpenTheCheckOut() throws Exception {
        VisitStepPageActivity steps = stepList();
        SignedIn.waitFor(steps, "Check in");
        SignedIn.click(steps, "Check in");
        Activity[] from = {steps};
        for (String step : new String[]{"Check in", "Shelf check"}) { // each submitted step opens the next
            VisitFormPageActivity form = Robolectric.buildActivity(VisitFormPageActivity.class, SignedIn.waitFor(() -> shadowOf(from[0]).getNextStartedActivity())).setup().get();
            SignedIn.waitFor(() -> StoreVisitTest.edit(form.findViewById(R.id.paasform))).setText(step);
            form.findViewById(R.id.button_submit).performClick();
            from[0] = form;
        }
        SignedIn.waitFor(() -> session.post("/api/customervisit/v1.0/visitworkexecute/getVisitWorkStatus", "{\"workid\":\"W9001\",\"customerid\":\"900001\"}").toString().contains("S902"));
        ShadowAlarmManager alarms = SignedIn.homeTaskAlarms();
        ShadowAlarmManager.ScheduledAlarm update = SignedIn.waitFor(() -> alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation != null && String.valueOf(shadowOf(a.operation).getSavedIntent().getAction()).endsWith("OfflineUpdateInBgTask")).findFirst().orElse(null));
        TrueTimeService.adjustTime(System.currentTimeMillis() + 120_000); // the table's interval passed
        update.operation.send();
        SignedIn.waitFor(() -> {
            try {
                return OfflineData.INSTANCE.execSelectSQL("select stepid from kx_visit_workrecord where customerid = '900001'").size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        VisitStepPageActivity again = visitButton(); // the store's step list again: both steps done
        SignedIn.waitFor(() -> java.util.Collections.frequency(SignedIn.texts(again), "完成") == 2);
        SignedIn.click(again, "Check out");
        VisitFormPageActivity checkOut = Robolectric.buildActivity(VisitFormPageActivity.class, SignedIn.waitFor(() -> shadowOf(again).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(checkOut).toString(), SignedIn.waitFor(checkOut, "Check out"));
        session.server.stop(0);
    }
}
