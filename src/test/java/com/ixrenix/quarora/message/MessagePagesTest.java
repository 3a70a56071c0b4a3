package com.ixrenix.quarora.message;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.engine.core.message.MessageModule;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A message server that hands out the tickets a page at a time: the message page's sync goes on through the pages (hasmore, the next page's cursor), so the message of the last page shows too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagePagesTest {
    @Test
    public void theLastPagesMessageIsFetched() throws Exception {
        SignedIn session = new SignedIn();
        backend.MessageTicketPages.pageBy(session.server, 2); // alice's five messages in three pages; the notice M400001 comes last
        new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        com.ixrenix.quarora.NativeRegister.register(); // the message controllers
        AppMessagePageRegister.INSTANCE.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(home, "native:appmessagelistpage", null);
        Activity page = Robolectric.buildActivity(AppMessageListPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(texts(page).toString(), waitFor(() -> texts(page).contains("Harbor Foods 已建档")));
        session.server.stop(0);
    }
}
