package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixrenix.apaas.android.visitflow.spu.VisitSProductFormActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A lost visit (VisitWork.startLostVisit): the visit service's switches leave lost visits open, so the miss-visit page opens for the store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LostVisitTest {
    @Test
    public void theMissVisitPageOpensForTheStore() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();

        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startLostVisit(store, Map.of("id", "C1", "customertype", "905324680615956480", "storename", "Store One"), null);
        Intent miss = SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity());
        assertEquals(VisitSProductFormActivity.class.getName(), miss.getComponent().getClassName());
        assertTrue(String.valueOf(miss.getExtras()), String.valueOf(miss.getExtras()).contains("miss-visit-add"));
        assertEquals("C1", miss.getBundleExtra("query").getString("customerid"));
        session.server.stop(0);
    }
}
