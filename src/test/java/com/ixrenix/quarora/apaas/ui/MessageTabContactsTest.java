package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixrenix.quarora.apaas.contacts.ContactLinearRegister;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home screen's messages tab: its title bar's contacts segment shows the colleagues in place of the messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageTabContactsTest {
    @Test
    public void theContactsSegmentListsTheColleagues() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ContactLinearRegister.INSTANCE.register(); // as init() registers it
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home.findViewById(R.id.home_tab_view), "消息");
        SignedIn.click(home.getNavigationBar(), "通讯录");
        assertTrue(SignedIn.waitFor(() -> String.valueOf(Screens.texts(home.findViewById(R.id.contact_list))).contains("Carol Wu")));
        session.server.stop(0);
    }
}
