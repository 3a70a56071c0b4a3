package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixrenix.apaas.android.visitflow.activity.VisitSkipReviewActivity;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A skipped step in the visit records' group list opens the skip-reason screen with the reason given at the skip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SkipReasonReviewTest {
    @Test
    public void skippedStepShowsItsReason() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("visit_groups").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Shelf check"));
        SignedIn.click(page, "Shelf check");
        VisitSkipReviewActivity review = Robolectric.buildActivity(VisitSkipReviewActivity.class,
                SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.texts(review).toString(), SignedIn.texts(review).toString().contains("Store closed"));
        served.server.stop(0);
    }
}
