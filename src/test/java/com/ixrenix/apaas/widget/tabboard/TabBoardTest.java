package com.ixrenix.apaas.widget.tabboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tab board of a served page: the first card is on, a tapped tab turns to its card, a card behind a function code the user lacks has no tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabBoardTest {
    @Test
    public void tappedTabShowsItsCard() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_tabs").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "12 cases"));
        assertFalse(SignedIn.texts(page).toString(), SignedIn.texts(page).toString().contains("Costs"));
        ViewPager cards = Screens.find(page.getWindow().getDecorView(), ViewPager.class);
        assertEquals(0, cards.getCurrentItem());
        SignedIn.click(page, "Orders");
        assertEquals(1, cards.getCurrentItem());
        served.server.stop(0);
    }
}
