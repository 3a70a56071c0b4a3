package com.ixrenix.apaas.service.sendqueue;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixrenix.apaas.sendqueue.SendQueueBean;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.utils.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

/** A submit while the server can't be reached stays in the user's send queue, pending. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendQueueOfflineTest {
    @Test
    public void submitWhileOfflineStaysQueued() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        BizHttpAddress.Companion.setBizEndpoint("http://127.0.0.1:9"); // nothing listens there
        SendQueueService.INSTANCE.init("u1");
        SendQueueService.INSTANCE.addTask("拜访记录", "kx_visit", "save",
                Collections.singletonMap("kx_visit", Collections.singletonMap("name", "A")), Collections.emptyList());
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        List<SendQueueBean> pending = SendQueueService.INSTANCE.querySendQueueList();
        assertEquals(1, pending.size());
        assertEquals("拜访记录", pending.get(0).getTitle());
        assertEquals(0, SendQueueService.INSTANCE.querySuccessList().size());
        SendQueueService.INSTANCE.destory();
    }
}
