package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A text input's onblur handler (page vm14_blur): the PO number typed, the field left, the page's handler takes the value into its text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextInputBlurTest {
    @Test
    public void leavingTheFieldRunsItsBlurHandler() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("vm14_blur").visible().get();
        assertTrue(SignedIn.waitFor(page, "none"));
        EditText po = Screens.find(page.getWindow().getDecorView(), EditText.class);
        po.requestFocus();
        po.getText().append("PO-7731");
        SignedIn.pump();
        assertTrue(SignedIn.texts(page).contains("none")); // still typing: nothing handed on
        po.clearFocus(); // the field left
        SignedIn.waitFor(() -> !SignedIn.texts(page).contains("none"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).stream().filter("PO-7731"::equals).count() == 2); // the field and the checked text
    }
}
