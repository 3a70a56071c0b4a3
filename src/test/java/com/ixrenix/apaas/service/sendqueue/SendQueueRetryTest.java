package com.ixrenix.apaas.service.sendqueue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendQueueBean;
import com.ixrenix.apaas.sendqueue.core.ReSendQueueManager;
import com.ixrenix.apaas.sendqueue.core.SendQueueManager;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A queued submit that the server couldn't take is sent again by the resend queue's timer (ReSendQueueManager) once the
 * server is back, with no resend by the user. The test moves time on instead of waiting two minutes of the wall clock:
 * the timer ticks every 300 ms, and the failed task's send time is put two minutes back (the timer's first resend waits
 * for that age).
 */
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
        SendQueueManager manager = SendQueueService.INSTANCE.getSendQueueManager();
        Field timer = ReSendQueueManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(manager.getReSendQueueManager())).cancel();
        timer.set(manager.getReSendQueueManager(), new Timer() {
            @Override public void schedule(TimerTask task, long delay, long period) { super.schedule(task, 300, 300); }
        });
        SendQueueService.INSTANCE.addTask("新客户", "M_CUSTOMER", "L_CUSTOMER_SAVE",
                Collections.singletonMap("kx_customer", Collections.singletonMap("name", "Retry Co")), Collections.emptyList());
        SignedIn.waitFor(() -> {
            List<SendQueueBean> queued = SendQueueService.INSTANCE.querySendQueueList();
            return queued.size() == 1 && queued.get(0).getStatus() == ISendQueueModel.Status.Failed.code;
        });

        BizHttpAddress.Companion.setBizEndpoint(session.base); // back
        SendQueueBean failed = SendQueueService.INSTANCE.querySendQueueList().get(0);
        failed.setSendtime(System.currentTimeMillis() - 2 * 60 * 1000 - 1000); // sent two minutes ago
        manager.getRepository().save(failed);
        for (int i = 0; i < 150 && SendQueueService.INSTANCE.querySuccessList().isEmpty(); i++) Thread.sleep(200);
        JsonObject found = session.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Retry Co\"}}");
        assertEquals(1, found.getAsJsonObject("resp_data").getAsJsonArray("kx_customer").size());
        SendQueueService.INSTANCE.destory();
        session.server.stop(0);
    }
}
