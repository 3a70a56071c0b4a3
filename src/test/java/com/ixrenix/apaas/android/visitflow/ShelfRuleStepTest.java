package com.ixrenix.apaas.android.visitflow;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity;
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** A visit step whose shelf photo feeds the rule validator (a rule without tips, so no tips mark): the shot taken, the validator sends it with the store of the step's link to the display-officer service and reports the analysis. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShelfRuleStepTest {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theShelfPhotoIsAnalysedForTheStore() throws Exception {
        SignedIn session = StoreVisitTest.signedInForVisits();
        SignedIn.camera();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C1", "customertype", "RV", "storename", "Store One"), null);
        MaterialDialog works = waitFor(() -> (MaterialDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> String.valueOf(Screens.texts(d.getWindow().getDecorView())).contains("Shelf photo visit")).findFirst().orElse(null));
        works.onItemSelected(works, works.getView(), 1, "Shelf photo visit", false);
        VisitStepFormActivity steps = Robolectric.buildActivity(VisitStepFormActivity.class, waitFor(() -> shadowOf(store).getNextStartedActivity())).setup().get();
        VisitFormPageActivity form = Robolectric.buildActivity(VisitFormPageActivity.class, waitFor(() -> shadowOf(steps).getNextStartedActivity())).setup().get();
        assertTrue(SignedIn.waitFor(form, "Shelf photo check")); // the rule is in, without tips: no tips mark beside its name
        assertTrue(form.findViewById(com.ixrenix.apaas.widget.R.id.iv_tips).getVisibility() == android.view.View.GONE);
        ((android.view.View) waitFor(() -> (android.view.View) form.findViewById(com.ixrenix.apaas.widget.R.id.item_container)).getParent()).performClick();
        Intent toCamera = waitFor(() -> shadowOf(form).getNextStartedActivity());
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        try (FileOutputStream out = new FileOutputStream(new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(SignedIn.texts(form).toString(), SignedIn.waitFor(form, "Shelf photo analysed"));
        session.server.stop(0);
    }
}
