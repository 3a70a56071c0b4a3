package com.ixrenix.apaas.widget.panel;

import static org.junit.Assert.assertEquals;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A foldable panel of a served page: open at first, a tap on its header folds its content away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PanelFoldTest {
    @Test
    public void headerTapFolds() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_panel").get();
        SignedIn.waitFor(page, "12 facings");
        assertEquals("[Store check, Shelf, 12 facings]", SignedIn.texts(page).toString());
        SignedIn.click(page, "Shelf");
        SignedIn.pump();
        assertEquals("[Store check, Shelf]", SignedIn.texts(page).toString());
        served.server.stop(0);
    }
}
