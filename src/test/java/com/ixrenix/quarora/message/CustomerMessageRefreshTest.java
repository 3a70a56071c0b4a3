package com.ixrenix.quarora.message;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.QuaroraEngine;
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.engine.core.message.MessageModule;
import com.ixrenix.apaas.engine.message.customermessage.view.CustomerMessageListView;
import com.ixrenix.apaas.service.message.Message;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The customer message page pulled to refresh: a message sent since the last fetch is fetched into the local store and the refresh ends; a message revoked since then leaves the store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerMessageRefreshTest {
    private SignedIn session;

    @After
    public void stop() {
        session.server.stop(0);
    }

    @Test
    public void aNewMessageIsFetchedAndTheRefreshEnds() throws Exception {
        CustomerMessageListView list = openAndPull(() -> backend.MessageOutbox.send(session.server, "9100001", "M600001"));
        assertTrue(waitFor(() -> "M600001".equals(MessageService.Msg.INSTANCE.findLastCustomerMessageByType(new ArrayList<>(List.of("6001")), "").msgid))); // the stored M300001 stays the last until the refresh's fetch is stored
        assertTrue(waitFor(() -> !list.isRefreshing()));
    }

    @Test
    public void aRevokedMessageLeavesTheStore() throws Exception {
        openAndPull(() -> backend.MessageOutbox.revoke(session.server, "9100001", "M300001"));
        assertTrue(waitFor(() -> MessageService.Msg.INSTANCE.findCustomerMessageCount(List.of("6001"), null, null, null, null) == 0));
    }

    /** The customer message page opened after login's fetch, the backend's change made, the list pulled down. */
    private CustomerMessageListView openAndPull(ThrowingRunnable change) throws Exception {
        session = new SignedIn();
        new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID()); // at login, before the base data
        session.loadBasicData();
        QuaroraEngine.INSTANCE.initData(); // the login's init data fetches the messages
        AppMessagePageRegister.INSTANCE.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NativeActivityEntry.INSTANCE.start(home, "native:appcustomermessagelistpage", null);
        Activity page = Robolectric.buildActivity(CustomerMessagePageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(page).contains("订单提醒") && MessageService.Msg.INSTANCE.findCustomerMessageCount(List.of("6001"), null, null, null, null) == 1); // login's fetch stored
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> Message.CusMsgBroadCast.equals(i.getAction()))); // and ended, its broadcast sent as it ends: a pull while it still runs joins it and fetches nothing more
        change.run();
        CustomerMessageListView list = Screens.find(page.getWindow().getDecorView(), CustomerMessageListView.class);
        list.setRefreshing(true); // pulled down
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list, "mListener")).onRefresh();
        return list;
    }

    private interface ThrowingRunnable { void run() throws Exception; }
}
