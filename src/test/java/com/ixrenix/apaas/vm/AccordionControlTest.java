// Test: the accordion control on a served page shows the rows its page loads.
package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccordionControlTest {
    @Test
    public void accordionShowsTheLoadedRowsAsHeaders() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("vm2_accordion").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Hill Market"));
        assertTrue(SignedIn.texts(page).contains("Harbor Foods"));
    }
}
