package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.visitflow.spu.VisitSProductFormActivity;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A visit whose step is a product (SPU) page: the step screen opens the visit's product page for the step's module page, with the store (its sale area too) and the step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductStepTest {
    @Test
    public void theStepOpensTheProductPage() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C2", "customertype", "SPU", "storename", "Store Two", "saleareaid", "SA1"), null);
        MaterialDialog works = waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("Product check visit")).findFirst().orElse(null));
        works.onItemSelected(works, works.getView(), 1, "Product check visit", false);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        Intent page = waitFor(() -> shadowOf(steps).getNextStartedActivity());
        assertEquals(VisitSProductFormActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("customervisit/shelf-app-add", page.getStringExtra("modulekey") + "/" + page.getStringExtra("indextag"));
        String params = page.getStringExtra("VISITINSTOREPARAMS");
        assertTrue(params, params.contains("\"customerid\":\"C2\"") && params.contains("\"stepid\":\"S921\"") && params.contains("\"saleareaid\":\"SA1\""));
        session.server.stop(0);
    }
}
