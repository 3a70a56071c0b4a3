package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Finger;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The pop-up view's confirm button (page vm13_popconfirm): the pop-up shows its title and close mark over the note field and its confirm button under it; the note typed in it goes to the page through its onconfirm handler, and the pop-up closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PopViewConfirmTest {
    @Test
    public void confirmHandsTheTypedNoteToThePage() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("vm13_popconfirm").get();
        assertTrue(SignedIn.waitFor(page, "Write a note"));
        Finger.tap(SignedIn.find(page.getWindow().getDecorView(), "Write a note"));
        Dialog pop = ShadowDialog.getLatestDialog();
        View root = pop.getWindow().getDecorView();
        View title = SignedIn.find(root, "Note"), close = root.findViewById(R.id.popview_close), field = Screens.find(root, EditText.class);
        View confirm = SignedIn.find(root, "Keep the note");
        for (View v : new View[]{title, close, SignedIn.find(root, "Note text"), field, confirm}) assertTrue(v + " is off the screen", Screens.onScreen(v));
        assertTrue(Screens.texts(root).toString(), y(title) < y(field) && y(close) < y(field) && y(field) + field.getHeight() <= y(confirm));
        Finger.tap(field);
        field.requestFocus();
        ((EditText) field).getText().append("Call back Friday"); // typed
        SignedIn.pump();
        Finger.tap(confirm);
        SignedIn.waitFor(() -> SignedIn.texts(page).contains("Call back Friday"));
        assertFalse(pop.isShowing());
    }

    private static int y(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }
}
