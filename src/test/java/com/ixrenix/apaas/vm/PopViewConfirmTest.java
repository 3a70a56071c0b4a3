package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The pop-up view's confirm button (page vm13_popconfirm): the note typed in the pop-up goes to the page through its onconfirm handler, and the pop-up closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PopViewConfirmTest {
    @Test
    public void confirmHandsTheTypedNoteToThePage() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("vm13_popconfirm").get();
        assertTrue(SignedIn.waitFor(page, "Write a note"));
        SignedIn.click(page, "Write a note");
        SignedIn.pump();
        Dialog pop = ShadowDialog.getLatestDialog();
        Screens.find(pop.getWindow().getDecorView(), EditText.class).getText().append("Call back Friday"); // typed
        SignedIn.pump();
        SignedIn.click(pop.getWindow().getDecorView(), "Keep the note");
        SignedIn.waitFor(() -> SignedIn.texts(page).contains("Call back Friday"));
        assertFalse(pop.isShowing());
    }
}
