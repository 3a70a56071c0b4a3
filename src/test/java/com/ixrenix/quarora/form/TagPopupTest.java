package com.ixrenix.quarora.form;

import static org.junit.Assert.assertTrue;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The tag selector with showpopup (page modules13b_tagtip): a store's tag tapped pops up why it matched. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagPopupTest {
    @Test
    public void tappedTagShowsWhyItMatched() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules13b_tagtip").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "高销量"));
        SignedIn.click(page, "高销量");
        java.util.List<android.view.View> windows = ((ShadowWindowManagerImpl) Shadow.extract(page.getWindowManager())).getViews();
        java.util.List<String> tip = Screens.texts(windows.get(windows.size() - 1));
        assertTrue(tip.toString(), tip.contains("近30天销量 120 箱"));
        served.server.stop(0);
    }
}
