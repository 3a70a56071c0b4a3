package com.ixrenix.quarora.apaas.ui;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app grid's row of favourite apps: the user's saved favourite shows above the grid and a tap opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeFavourites13Test {
    @Test
    public void aSavedFavouriteOpensItsPage() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        session.post("/api/teapi/dy-biz/M_NAV_USERCONFIG/1689179145017364570", // saved earlier from the favourites screen
                "{\"kx_navigation_userconfig\":[{\"keypath\":\"groupapplist.crm.customer_form.\",\"title\":\"New customer\",\"seq\":\"2\",\"menukey\":\"应用\"}]}");
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home, "应用");
        View row = home.findViewById(R.id.user_nav);
        waitFor(() -> Screens.texts(row).contains("New customer"));
        SignedIn.click(row, "New customer");
        assertEquals(FormPageActivity2.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        session.server.stop(0);
    }
}
