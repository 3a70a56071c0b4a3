package com.ixrenix.apaas.service.sendqueue;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.sendqueue.SendQueueBean;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Collections;
import java.util.List;

/** A submit while the server can't be reached stays queued; resent once it is back, it reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendQueueOfflineTest {
    @Test
    public void queuedWhileOfflineThenResent() throws Exception {
        SignedIn session = new SignedIn(); // signed in by SMS as alice, tenant chosen (the login screens' job)
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class); // the device is online
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        BizHttpAddress.Companion.setBizEndpoint("http://127.0.0.1:9"); // the server can't be reached
        SendQueueService.INSTANCE.init("u1");
        SendQueueService.INSTANCE.addTask("新客户", "M_CUSTOMER", "L_CUSTOMER_SAVE",
                Collections.singletonMap("kx_customer", Collections.singletonMap("name", "Queued Co")), Collections.emptyList());
        Thread.sleep(2000);
        List<SendQueueBean> pending = SendQueueService.INSTANCE.querySendQueueList();
        assertEquals(1, pending.size());

        BizHttpAddress.Companion.setBizEndpoint(session.base); // back
        SendQueueService.INSTANCE.resendTask(pending.get(0));
        for (int i = 0; i < 50 && SendQueueService.INSTANCE.querySuccessList().isEmpty(); i++) Thread.sleep(200);
        assertEquals("新客户", SendQueueService.INSTANCE.querySuccessList().get(0).getTitle());
        JsonObject found = session.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Queued Co\"}}");
        assertEquals(1, found.getAsJsonObject("resp_data").getAsJsonArray("kx_customer").size());
        SendQueueService.INSTANCE.destory();
        session.server.stop(0);
    }

    @Test
    public void queuedWithoutNetworkIsSentWhenItReturns() throws Exception {
        SignedIn session = new SignedIn();
        Application app = RuntimeEnvironment.getApplication();
        SendQueueService.INSTANCE.init("u2"); // the device has no network: nothing is sent
        SendQueueService.INSTANCE.addTask("新客户", "M_CUSTOMER", "L_CUSTOMER_SAVE",
                Collections.singletonMap("kx_customer", Collections.singletonMap("name", "Net Co")), Collections.emptyList());
        Thread.sleep(1000);
        assertEquals(0, SendQueueService.INSTANCE.querySuccessList().size());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class); // the network returns
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && SendQueueService.INSTANCE.querySuccessList().isEmpty(); i++) Thread.sleep(200);
        JsonObject found = session.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Net Co\"}}");
        assertEquals(1, found.getAsJsonObject("resp_data").getAsJsonArray("kx_customer").size());
        SendQueueService.INSTANCE.destory();
        session.server.stop(0);
    }
}
