package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertEquals;
import static com.ixrenix.smartsfa.SignedIn.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The visit service's switches refused once: the visit start offers its retry dialog, and 再试一次 loads the visit and goes on to its steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitRetryTest {
    @Test
    public void aRefusedLoadIsRetried() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        backend.VisitRefusals.refuseOnce(session.server, "bizconf/getconfigdata");
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C1", "customertype", "905324680615956480", "storename", "Store One"), null);
        AlertDialog retry = waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing() && String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("加载失败，请重试"))
                .map(d -> (AlertDialog) d).findFirst().orElse(null));
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VisitWorkStepModel[] steps = waitFor(() -> VisitWorkNavigation.INSTANCE.getVisitWorkStepModels());
        assertEquals("Shelf check", steps[1].getStepName());
        store.finish();
        session.server.stop(0);
    }
}
