package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.visitflow.activity.VisitStoreDetailPageActivity;
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Complete visits: a visit started at a second store while the first is still being visited offers the paused-store choice; starting the new one pauses the first and opens the new store's steps; jumping opens the first store's page; at the pause limit the user must go to one of the stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PausedVisitTest {
    private SignedIn session;
    private Activity store;

    /** The open stores' visits are checked in, not checked out; a visit started at the store offers the choice that says text. */
    private MaterialDialog choiceAt(String id, String text, String... open) throws Exception {
        session = StoreVisitTest.signedInForVisits();
        for (String c : open) session.post("/api/customervisit/v1.0/visitworkexecute/saveVisitWorkRecord", "{\"customerid\":\"" + c + "\",\"workid\":\"W9001\",\"stepid\":\"S901\"}");
        store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", id, "customertype", "905324680615956480", "storename", "Store " + id), null);
        return SignedIn.waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains(text)).findFirst().orElse(null));
    }

    private MaterialDialog choiceAtStoreTwo() throws Exception {
        return choiceAt("C2", "【Store One】正在拜访中", "C1");
    }

    @Test
    public void startingTheNewStorePausesTheOne() throws Exception {
        choiceAtStoreTwo().getActionButton(DialogAction.NEGATIVE).performClick();

        assertEquals("Shelf check", SignedIn.waitFor(() -> VisitWorkNavigation.INSTANCE.getVisitWorkStepModels())[1].getStepName());
        assertEquals("C2", VisitWorkNavigation.INSTANCE.getStoreInfo().get("id"));
        session.server.stop(0);
    }

    /** "跳转拜访" goes to the store still being visited: its store page (the pagecode the visit service gives) opens for Store One. */
    @Test
    public void jumpingOpensTheVisitedStore() throws Exception {
        choiceAtStoreTwo().getActionButton(DialogAction.POSITIVE).performClick();

        Intent next = SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity());
        assertEquals(VisitStoreDetailPageActivity.class.getName(), next.getComponent().getClassName());
        FormPageNavHelper.NavParam page = next.getParcelableExtra("navParam");
        assertEquals("store_detail", page.getPageCode());
        assertEquals("C1", ((Map<?, ?>) page.getParam().get("__linkparam")).get("id"));
        session.server.stop(0);
    }

    /** At the pause limit (two stores being visited) a third store's visit lists both, offers no new start, and jumps to the one chosen. */
    @Test
    public void atThePauseLimitTheChosenStoreOpens() throws Exception {
        MaterialDialog choice = choiceAt("C4", "需要先完成以下拜访中客户的拜访", "C1", "C2");
        assertFalse(choice.getActionButton(DialogAction.NEGATIVE).isShown());
        SignedIn.click(choice.getWindow().getDecorView(), "Store Two");
        choice.getActionButton(DialogAction.POSITIVE).performClick();

        FormPageNavHelper.NavParam page = SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity()).getParcelableExtra("navParam");
        assertEquals("C2", ((Map<?, ?>) page.getParam().get("__linkparam")).get("id"));
        session.server.stop(0);
    }
}
