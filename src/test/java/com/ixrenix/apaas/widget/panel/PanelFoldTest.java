package com.ixrenix.apaas.widget.panel;

import static org.junit.Assert.assertEquals;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Foldable panels of a served page: foldstatus 0 open at first, 1 folded (as FormPanelViewModel sets them); a tap on a header folds or opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PanelFoldTest {
    @Test
    public void headerTapFolds() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_panel").get();
        SignedIn.waitFor(page, "12 facings");
        assertEquals("[Store check, Shelf, 12 facings, Promo]", SignedIn.texts(page).toString());
        SignedIn.click(page, "Shelf");
        SignedIn.pump();
        SignedIn.click(page, "Promo");
        SignedIn.pump();
        assertEquals("[Store check, Shelf, Promo, 2 displays]", SignedIn.texts(page).toString());
        served.server.stop(0);
    }
}
