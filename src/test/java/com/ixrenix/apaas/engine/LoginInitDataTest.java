package com.ixrenix.apaas.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixrenix.apaas.engine.js.logicexpression.LogicalValuate;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.apaas.service.message.MessageUnReadCenter;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.InitDataCallback;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** After login the base data's last step registers the user's function permissions for logic expressions, starts the send queue (a task queued while online reaches the server) and fetches the messages into the local store; the unread count is told, reading one clears it and tells the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginInitDataTest {
    @Test
    public void permissionsSendQueueAndMessagesAfterLogin() throws Exception {
        SignedIn session = new SignedIn();
        QuaroraEngine.INSTANCE.startup();
        int[] unread = {-1};
        MessageUnReadCenter.INSTANCE.addObserver("test", new String[]{"1"}, r -> { unread[0] = r.getUnreadCount(); return kotlin.Unit.INSTANCE; });
        ServiceLifecycleManager.INSTANCE.performOnUserLogin();
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { }
        });
        for (int i = 0; i < 150 && unread[0] != 1; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        assertEquals(1, unread[0]);
        assertEquals("true", LogicalValuate.evaluateCheckPermissionOfFunction("F_CUSTOMER_NEW"));
        assertEquals("false", LogicalValuate.evaluateCheckPermissionOfFunction("F_ORDER_NEW"));
        List<com.ixrenix.apaas.service.message.model.MessageBean> got = MessageService.Msg.INSTANCE.findMessageByType(new java.util.ArrayList<>(List.of("1")), 0);
        assertEquals("Welcome", got.get(0).getTitle());

        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class); // online
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        com.ixrenix.apaas.service.sendqueue.SendQueueService.INSTANCE.addTask("新客户", "M_CUSTOMER", "L_CUSTOMER_SAVE",
                java.util.Collections.singletonMap("kx_customer", java.util.Collections.singletonMap("name", "Online Co")), java.util.Collections.emptyList());
        for (int i = 0; i < 50 && !session.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Online Co\"}}").toString().contains("Online Co"); i++) Thread.sleep(200);
        assertTrue(session.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Online Co\"}}").toString().contains("Online Co"));

        MessageService.Msg.INSTANCE.cancelUnreadMessage(List.of("M100001"));
        for (int i = 0; i < 50 && unread[0] != 0; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        assertEquals(0, unread[0]);
        for (int i = 0; i < 50 && !session.post("/api/teapi/message/mo/getMsgTicket", "{}").toString().contains("\"isread\":1"); i++) Thread.sleep(100);
        assertTrue(session.post("/api/teapi/message/mo/getMsgTicket", "{}").toString().contains("\"isread\":1"));
        session.server.stop(0);
    }
}
