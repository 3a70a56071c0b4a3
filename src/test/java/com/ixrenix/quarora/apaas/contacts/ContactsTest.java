package com.ixrenix.quarora.apaas.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrenix.quarora.apaas.contacts.activity.ContactLinearActivity;
import com.ixrenix.quarora.apaas.contacts.activity.ContactOrganStructActivity;
import com.ixrenix.quarora.apaas.contacts.activity.ContactsDetailActivity;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;
import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The contacts app from the home screen's grid: the people of the offline contact tables, one opened in its detail (the message button opens the SMS screen, the sync row the phone's contact editor), the organization tree, the search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsTest {
    @Test
    public void contactsListAndDetail() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ContactLinearRegister.INSTANCE.register(); // as init() registers it
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
        SignedIn.click(home, "应用");
        SignedIn.waitFor(() -> SignedIn.texts(home).contains("Contacts"));
        SignedIn.click(home.findViewById(R.id.app_grid), "Contacts");
        ContactLinearActivity contacts = Robolectric.buildActivity(ContactLinearActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(contacts).toString(), SignedIn.waitFor(contacts, "Carol Wu"));
        assertTrue(shows(contacts.findViewById(R.id.contacts_call))); // a row's call button
        SignedIn.click(contacts, "Carol Wu");
        Intent detail = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), detail.getComponent().getClassName());
        ContactsDetailActivity card = Robolectric.buildActivity(ContactsDetailActivity.class, detail).setup().get();
        assertTrue(SignedIn.waitFor(card, "13800000003"));
        assertTrue(shows(card.findViewById(R.id.phone_msg)));
        card.findViewById(R.id.phone_msg).performClick();
        assertEquals("smsto:13800000003", shadowOf(card).getNextStartedActivity().getDataString());
        View sync = card.findViewById(R.id.detail_bottom); // the row that syncs to the phone's contacts, its label in it
        assertTrue(sync.isShown() && sync.getHeight() > 0 && Screens.texts(sync).contains("同步到手机通讯录"));
        sync.performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(card).getNextStartedActivity().getAction());
        SignedIn.click(contacts, "企业组织架构");
        ContactOrganStructActivity organs = Robolectric.buildActivity(ContactOrganStructActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(organs).toString(), SignedIn.waitFor(organs, "销售部"));
        assertFalse(SignedIn.texts(organs).contains("Bob Li"));
        SignedIn.click(organs.findViewById(R.id.organstruct_right), "销售部");
        assertTrue(SignedIn.texts(organs).toString(), SignedIn.waitFor(organs, "Bob Li"));
        ((EditText) contacts.findViewById(R.id.search)).setText("Bob");
        SignedIn.waitFor(() -> !SignedIn.texts(contacts).contains("Carol Wu"));
        assertTrue(String.valueOf(SignedIn.texts(contacts)).contains("Bob Li"));
        session.server.stop(0);
    }

    /** A contact with two positions but one part-time organization: the detail opens, the pairs shown as a dash. */
    @Test
    public void unpairedPositionsShowADash() throws Exception {
        ContactBean dan = new ContactBean();
        dan.setBeanName("Dan Ma");
        dan.setMultiplePositionName("Sales,Ops");
        dan.setParttimeorgFullname("HQ/East/SH");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ContactsDetailActivity.class).putExtra("contactdetail", dan);
        ContactsDetailActivity card = Robolectric.buildActivity(ContactsDetailActivity.class, open).setup().get();
        assertEquals("—", ((TextView) card.findViewById(R.id.organ_fullname_all)).getText().toString());
    }

    /** Shown with its image, of some size. */
    private static boolean shows(ImageView button) {
        return button.isShown() && button.getWidth() > 0 && button.getHeight() > 0 && button.getDrawable().getIntrinsicWidth() > 0;
    }
}
