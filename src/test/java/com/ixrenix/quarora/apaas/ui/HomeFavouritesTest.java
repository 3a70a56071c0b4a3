package com.ixrenix.quarora.apaas.ui;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;


import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user's favourite apps: the saved favourite shows in a row above the app grid and a tap opens its page (editing the set: FavouriteAppsEditTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeFavouritesTest {
    @Test
    public void aSavedFavouriteOpensItsPage() throws Exception {
        SignedIn session = new SignedIn();
        ViewPagerIndicatorActivity home = homeWithAFavourite(session);
        SignedIn.click(home.findViewById(R.id.user_nav), "New customer");
        assertEquals(FormPageActivity2.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        session.server.stop(0);
    }

    /** Home with the app grid open, the user's favourite New customer saved earlier from the favourites screen. */
    private static ViewPagerIndicatorActivity homeWithAFavourite(SignedIn session) throws Exception {
        session.loadBasicData();
        session.post("/api/teapi/dy-biz/M_NAV_USERCONFIG/1689179145017364570",
                "{\"kx_navigation_userconfig\":[{\"keypath\":\"groupapplist.crm.customer_form.\",\"title\":\"New customer\",\"seq\":\"2\",\"menukey\":\"应用\"}]}");
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home, "应用");
        // her own favourites shown: the row starts with the set an earlier sign-in left in memory until hers is fetched
        waitFor(() -> Screens.texts(home.findViewById(R.id.user_nav)).equals(java.util.Collections.singletonList("New customer")));
        return home;
    }
}
