package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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

import java.time.Duration;
import java.util.Map;

/** A store with a most stay of one minute (getDurationInStore): once checked in and on, the step screen counts the minute down and warns to leave. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitStayTimeTest {
    @Test
    public void overstayIsWarned() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C12", "customertype", "905324680615956480", "storename", "Store Twelve"), null);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        submit(waitFor(() -> shadowOf(steps).getNextStartedActivity()), "Check in");
        // checked in: the step list, pulled to refresh, holds the check-in's record; the next step's submit starts the count
        waitFor(() -> { steps.onRefresh(); return VisitWorkNavigation.INSTANCE.getVisitWorkStepModels()[0].getWorkRecord(); });
        submit(waitFor(() -> shadowOf(steps).getNextStartedActivity()), "Shelf check");
        // the minute goes by (ten seconds a look) and the warning shows
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return ShadowDialog.getShownDialogs().stream().anyMatch(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("已达到单店拜访时长最大值:1分钟"));
        }));
        session.server.stop(0);
    }

    private static void submit(Intent step, String name) throws Exception {
        VisitFormPageActivity form = Robolectric.buildActivity(VisitFormPageActivity.class, step).setup().get();
        SignedIn.waitFor(form, name);
        waitFor(() -> StoreVisitTest.edit(form.findViewById(R.id.paasform))).setText(name);
        form.findViewById(R.id.button_submit).performClick();
    }
}
