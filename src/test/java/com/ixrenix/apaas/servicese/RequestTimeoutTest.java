package com.ixrenix.apaas.servicese;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A page's request to a service that doesn't answer within the HTTP client's 15-second read timeout fails as a timeout: the user is told the network is unsteady, and the details name the timeout (page services13_slow). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestTimeoutTest {
    @Test
    public void aServiceThatDoesNotAnswerInTimeFailsAsATimeout() throws Exception {
        SignedIn session = new SignedIn();
        Activity page = PageRequestActionsTest.opened(session, "services13_slow", "查询");
        ConnectivityManager cm = page.getSystemService(ConnectivityManager.class); // on line, as a phone reports it
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SignedIn.click(page, "查询");
        Thread.sleep(14_000); // the service keeps the request past the client's read timeout
        SignedIn.click(StartApp.dialog("检查到当前网络环境不稳定，请重试").getView(), "详细信息");
        StartApp.dialog("Exception: BizHttpTimeoutException\nMessage: 网络超时");
        session.server.stop(0);
    }
}
