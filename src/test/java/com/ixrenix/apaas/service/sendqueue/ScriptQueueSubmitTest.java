package com.ixrenix.apaas.service.sendqueue;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.ixrenix.apaas.engine.bizuiengine.PageActions9Test;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A page script's Model.submitQueueData (page services13_queue) hands its record to the send queue: the script's success runs at once, and the queue sends the record to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptQueueSubmitTest {
    @Test
    public void aScriptsQueuedSubmitReachesTheServer() throws Exception {
        SignedIn session = new SignedIn();
        Activity page = PageActions9Test.opened(session, "services13_queue", "排队保存");
        ConnectivityManager cm = page.getSystemService(ConnectivityManager.class); // the device is online
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SendQueueService.INSTANCE.init(UserInfo.Companion.getUserUniqueID()); // the login does
        SignedIn.click(page, "排队保存");
        assertTrue(texts(page).toString(), waitFor(page, "已排队"));
        waitFor(() -> SendQueueService.INSTANCE.querySuccessList().isEmpty() ? null : true);
        assertEquals("Script note", SendQueueService.INSTANCE.querySuccessList().get(0).getTitle());
        String saved = session.post("/api/teapi/dy-biz/M_S13_NOTE/L_S13_NOTE_LIST", "{\"kx_s13_note\":{}}").toString();
        assertTrue(saved, saved.contains("Queued by script"));
        SendQueueService.INSTANCE.destory();
        session.server.stop(0);
    }
}
