package com.ixrenix.quarora.util;

import static com.ixrenix.smartsfa.SignedIn.waitFor;

import android.widget.EditText;

import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app grid's search runs the server's search logic (a local script over the navigation table), which ignores case, as the title filter it falls back to does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppSearchTest {
    @Test
    public void searchLogicFindsAppsWhateverTheCase() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home, "应用");
        waitFor(() -> SignedIn.texts(home).contains("Customer list"));
        ((EditText) home.findViewById(R.id.search_edit)).setText("new");
        waitFor(() -> SignedIn.texts(home).contains("New customer") && !SignedIn.texts(home).contains("Customer list"));
        session.server.stop(0);
    }
}
