package com.ixrenix.quarora.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The expense navigation control (affairlistnav): the folder's pages from the navigation listed, one opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExpenseNavTest {
    @Test
    public void folderPagesListedAndOpened() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("expense_nav").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Customer list"));
        SignedIn.click(page, "Customer list");
        assertEquals(FormPageActivity2.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        served.server.stop(0);
    }
}
