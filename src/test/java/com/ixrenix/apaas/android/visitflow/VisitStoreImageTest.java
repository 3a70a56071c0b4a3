package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.apaas.photolib.core.ImageUriParams;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.util.Map;

/** The store's photo on the visit's step screen: tapped, it opens in the photo viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VisitStoreImageTest {
    @Test
    public void theStorePhotoOpensInTheViewer() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C4", "customertype", "905324680615956480", "storename", "Store Four",
                "storeimg", "[{\"source\":\"front.jpg\",\"datetime\":\"1765929600000\"}]"), null);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        steps.findViewById(com.ixrenix.apaas.android.visitflow.R.id.img_store).performClick();
        Intent viewer = waitFor(() -> { // past the first step's form that the step screen opens
            Intent next = shadowOf(steps).getNextStartedActivity();
            return next != null && ImageViewPagerActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertEquals("front.jpg", ((ImageUriParams) viewer.getSerializableExtra("ImageUriParams")).uris.get(0).fileName);
        session.server.stop(0);
    }
}
