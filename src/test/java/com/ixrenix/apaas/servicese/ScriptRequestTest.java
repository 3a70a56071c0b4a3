package com.ixrenix.apaas.servicese;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script's server request (page services12b_fail): a failure tells the script why (the server's refusal its message, an unreachable server the connect code). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptRequestTest {
    SignedIn session;
    Activity page;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = PageRequestActionsTest.opened(session, "services12b_fail", "保存");
        android.net.ConnectivityManager cm = page.getSystemService(android.net.ConnectivityManager.class); // on line, as a phone reports it
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    @Test
    public void aFailedRequestTellsTheScriptWhy() throws Exception {
        SignedIn.click(page, "保存");
        assertTrue(texts(page).toString(), waitFor(page, "失败：0 必填项为空: title"));
        session.server.stop(0); // the backend can't be reached any more
        Thread.sleep(500); // its closed connections seen as closed
        SignedIn.pump(); // the button takes taps again after its one-second guard
        SignedIn.click(page, "保存");
        assertTrue(texts(page).toString(), waitFor(page, "失败：800002 无法连接到服务器"));
    }
}
