package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Application;
import com.ixrenix.apaas.android.visitflow.activity.VisitStoreDetailPageActivity;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.util.Map;

/** The store page's script hides its visit button (FlyCode VisitWork.setVisitButtonHidden); the miss button stays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreVisitButtonHiddenTest {
    @Test
    public void theScriptHidesTheVisitButton() throws Exception {
        SignedIn session = VisitScriptNextStepTest.signedInWithScripts();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "visits10b_store", Map.of("id", "900001"));
        VisitStoreDetailPageActivity store = Robolectric.buildActivity(VisitStoreDetailPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> store.getVisitButton().isShown());
        SignedIn.click(store, "No visit today");
        SignedIn.waitFor(() -> !store.getVisitButton().isShown());
        assertFalse(store.getVisitButton().isShown());
        assertTrue(store.getMissButton().isShown());
        session.server.stop(0);
    }
}
