package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.afollestad.materialdialogs.DialogAction;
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

/** Complete visits: a visit started at a second store while the first is still being visited offers the paused-store choice; starting the new one pauses the first and opens the new store's steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PausedVisitTest {
    @Test
    public void startingTheNewStorePausesTheOne() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        // Store One's visit is checked in, not checked out
        session.post("/api/customervisit/v1.0/visitworkexecute/saveVisitWorkRecord", "{\"customerid\":\"C1\",\"workid\":\"W9001\",\"stepid\":\"S901\"}");

        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C2", "customertype", "905324680615956480", "storename", "Store Two"), null);
        MaterialDialog choice = SignedIn.waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("【Store One】正在拜访中")).findFirst().orElse(null));
        choice.getActionButton(DialogAction.NEGATIVE).performClick();

        assertEquals("Shelf check", SignedIn.waitFor(() -> VisitWorkNavigation.INSTANCE.getVisitWorkStepModels())[1].getStepName());
        assertEquals("C2", VisitWorkNavigation.INSTANCE.getStoreInfo().get("id"));
        session.server.stop(0);
    }
}
