package com.ixrenix.apaas.widget.view.storerecommendation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store recommendation control in tip mode on a served page: its tip opens the map screen, and the store chosen there is handed to the page's onclicked handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreRecommendationTipTest {
    @Test
    public void storeChosenOnTheMapReachesThePage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets10_store").get();
        assertTrue(SignedIn.waitFor(page, "Stores nearby"));
        SignedIn.click(page, "Stores nearby");
        Intent map = shadowOf(page).getNextStartedActivity();
        StoreRecommendationMapActivity screen = Robolectric.buildActivity(StoreRecommendationMapActivity.class, map).setup().get();
        assertTrue(SignedIn.waitFor(screen, "Store One"));
        SignedIn.click(screen, "Store One");
        assertTrue(screen.isFinishing());
        SignedIn.waitFor(() -> ((android.widget.EditText) page.findViewById(com.ixrenix.apaas.widget.R.id.form_text_input_view)).getText().toString().equals("Store One"));
        served.server.stop(0);
    }
}
