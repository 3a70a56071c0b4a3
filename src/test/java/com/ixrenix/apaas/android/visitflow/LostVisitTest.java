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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** A lost visit started by a served store page's script (FlyCode VisitWork.startLostVisit): the visit service's switches leave lost visits open, so the miss-visit page opens for the store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LostVisitTest {
    @Test
    public void theMissVisitPageOpensForTheStore() throws Exception {
        SignedIn session = VisitScriptNextStepTest.signedInWithScripts();
        Activity store = VisitScriptStartTest.storePage(session, "Not visited");
        Intent miss = SignedIn.waitFor(() -> shadowOf(store).getNextStartedActivity());
        assertEquals(VisitSProductFormActivity.class.getName(), miss.getComponent().getClassName());
        assertTrue(String.valueOf(miss.getExtras()), String.valueOf(miss.getExtras()).contains("miss-visit-add"));
        assertEquals("C1", miss.getBundleExtra("query").getString("customerid"));
        session.server.stop(0);
    }
}
