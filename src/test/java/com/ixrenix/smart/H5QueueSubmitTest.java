package com.ixrenix.smart;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.service.sendqueue.SendQueueService;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smart.widget.spu.SPUNativeRegister;
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

/** An H5 module page hands a record to the aPaaS bridge's queued submit: the send queue posts it to the module's service under the smart-center address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5QueueSubmitTest {
    @Test
    public void queuedSubmitReachesTheModuleService() throws Exception {
        SPUNativeRegister.register(); // init() does
        SignedIn session = new SignedIn();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class); // the device is online
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SpuCoreControll.INSTANCE.clearUrl(); // a logout does: the smart-center address of an earlier login
        SendQueueService.INSTANCE.init(UserInfo.Companion.getUserUniqueID()); // the login does
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("H5URL", "file:///android_asset/file_not_found.html");
        NativeActivityEntry.INSTANCE.start(home, "native:spuform", params);
        SProductFormActivity page = Robolectric.buildActivity(SProductFormActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf(findWeb(page.getWindow().getDecorView()));
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"submitQueueData\",\"jsResponseID\":\"1\",\"data\":{\"title\":\"门店稽查\","
                + "\"uri\":\"/api/storeaudit/v1.0/audit/save\",\"bizdata\":{\"storeid\":\"S2\",\"month\":\"2026-12\",\"title\":\"Freezer recheck\",\"score\":\"88\"}}}");
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("\"status\":\"1\""));
        waitFor(() -> SendQueueService.INSTANCE.querySuccessList().isEmpty() ? null : true);
        assertEquals("门店稽查", SendQueueService.INSTANCE.querySuccessList().get(0).getTitle());
        String audits = session.post("/api/storeaudit/v1.0/audit/list?storeid=S2", "{\"month\":\"2026-12\"}").toString();
        assertTrue(audits, audits.contains("Freezer recheck"));
        SendQueueService.INSTANCE.destory();
        SpuCoreControll.INSTANCE.clearUrl(); // kept for the process otherwise
        session.server.stop(0);
    }

    private static android.webkit.WebView findWeb(android.view.View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
