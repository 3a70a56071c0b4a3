package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.ixrenix.apaas.android.visitflow.activity.VisitStoreDetailPageActivity;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.util.Map;

/** The store page (type 60) whose protocol names a not-visited page: its miss button opens that page with the store, which loads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreMissVisitTest {
    @Test
    @SuppressWarnings("unchecked")
    public void theMissButtonOpensTheMissPageWithTheStore() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "visits10b_store", Map.of("id", "900001"));
        VisitStoreDetailPageActivity store = Robolectric.buildActivity(VisitStoreDetailPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> store.getMissButton().isShown());
        store.getMissButton().performClick();
        Intent miss = SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity());
        Activity page = Robolectric.buildActivity((Class<Activity>) Class.forName(miss.getComponent().getClassName()), miss).setup().get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Harbor Foods"));
        session.server.stop(0);
    }
}
