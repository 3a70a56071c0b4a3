package com.ixrenix.apaas.service.sendqueue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Collections;

/** A queued submit that the server couldn't take is sent again by the resend queue's timer (ReSendQueueManager) once the server is back, with no resend by the user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendQueueRetryTest {
    @Test
    public void aFailedTaskIsResentByTheTimer() throws Exception {
        SignedIn session = new SignedIn(); // signed in by SMS as alice
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        BizHttpAddress.Companion.setBizEndpoint("http://127.0.0.1:9"); // the server can't be reached
        SendQueueService.INSTANCE.init("u3");
        SendQueueService.INSTANCE.addTask("新客户", "M_CUSTOMER", "L_CUSTOMER_SAVE",
                Collections.singletonMap("kx_customer", Collections.singletonMap("name", "Retry Co")), Collections.emptyList());
        Thread.sleep(2000);
        assertEquals(1, SendQueueService.INSTANCE.querySendQueueList().size());

        BizHttpAddress.Companion.setBizEndpoint(session.base); // back
        for (int i = 0; i < 750 && SendQueueService.INSTANCE.querySuccessList().isEmpty(); i++) Thread.sleep(200); // the resend timer's period: 2 minutes of the wall clock (java.util.Timer)
        JsonObject found = session.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Retry Co\"}}");
        assertEquals(1, found.getAsJsonObject("resp_data").getAsJsonArray("kx_customer").size());
        SendQueueService.INSTANCE.destory();
        session.server.stop(0);
    }
}
