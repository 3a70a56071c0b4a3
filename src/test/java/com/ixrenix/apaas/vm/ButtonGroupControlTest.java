// Test: the button group on a served page hides a button gated by a function code the user lacks and runs a button's handler.
package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ButtonGroupControlTest {
    @Test
    public void gatedButtonIsHiddenAndAButtonRunsItsHandler() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("vm2_buttongroup").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Add a customer"));
        assertFalse(SignedIn.texts(page).contains("Secret action"));
        SignedIn.click(page, "Add a customer");
        Intent next = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(FormPageActivity2.class.getName(), next.getComponent().getClassName());
    }
}
