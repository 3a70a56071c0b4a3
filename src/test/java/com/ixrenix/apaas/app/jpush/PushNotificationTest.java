package com.ixrenix.apaas.app.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixrenix.apaas.engine.core.message.MessageModule;
import com.ixrenix.apaas.engine.message.ui.MessageDetailActivity;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A push notification, as the push SDK hands it to the app: its message is fetched from the server and kept, and opening it opens the home screen; a store performance push opens the store messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {
    @Test
    public void openedNotificationFetchesItsMessageAndOpensHome() throws Exception {
        SignedIn session = new SignedIn();
        new MessageModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "Welcome").putExtra("cn.jpush.android.EXTRA", "{\"msgid\":\"M100001\"}"));
        SignedIn.pump();
        assertEquals(ViewPagerIndicatorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("M100001", SignedIn.waitFor(() -> MessageService.Msg.INSTANCE.findLastMessage(Collections.singletonList("1"))).msgid);
        session.server.stop(0);
    }

    @Test
    public void storePerformancePushOpensTheStoreMessages() throws Exception {
        SignedIn session = new SignedIn();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "终端表现智能推送"));
        SignedIn.pump();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        MessageDetailActivity messages = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
        assertEquals("终端表现智能推送", String.valueOf(messages.getNavigationBar().getTitle()));
        session.server.stop(0);
    }
}
