package com.ixrenix.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smart.widget.spu.SPUNativeRegister;
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity;
import com.ixrenix.smartsfa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** An H5 module page opened through the registered "spuform" screen (init() starts FlyEye and registers it); its JS bridge answers the page and opens the module the page links to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SProductFormTest {
    @Test
    public void modulePageLoadsAndItsBridgeAnswers() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4"); // a device has one
        FlyEye.INSTANCE.init(RuntimeEnvironment.getApplication());
        SPUNativeRegister.register();
        // what sign-in sets: the account of the probes, the user's module store
        FlyEye.INSTANCE.setAccountProbe(new APaaSAccountProbe("demo-east", "", "9100001", "T1001", "", "", "alice", "Alice"));
        SpuCoreControll.INSTANCE.initModuleProtocolManager("u1");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("H5URL", "file:///android_asset/file_not_found.html");
        params.putString("title", "门店拜访");
        NativeActivityEntry.INSTANCE.start(home, "native:spuform", params);
        SProductFormActivity page = Robolectric.buildActivity(SProductFormActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf(Screens.find(page.getWindow().getDecorView(), android.webkit.WebView.class));
        assertEquals("file:///android_asset/file_not_found.html", web.getLastLoadedUrl());

        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector,
                "{\"handlerName\":\"setNavigationBarTitle\",\"data\":\"陈列检查\",\"jsResponseID\":\"1\"}");
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains("陈列检查"));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector,
                "{\"handlerName\":\"getWebInitParams\",\"jsResponseID\":\"2\"}");
        String reply = web.getLastEvaluatedJavascript();
        assertTrue(reply, reply.contains("responseFromNative") && reply.contains("\"client\":\"Web\"") && reply.contains("\"tenantcode\":\"T1001\""));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"linkToModule\",\"jsResponseID\":\"3\",\"data\":"
                + "\"{\\\"params\\\":{\\\"modulekey\\\":\\\"customervisit\\\",\\\"indextag\\\":\\\"detail\\\",\\\"title\\\":\\\"拜访详情\\\",\\\"query\\\":{\\\"visitid\\\":\\\"V1\\\"}}}\"}");
        android.content.Intent next = shadowOf(page).getNextStartedActivity(); // the module page the page links to
        assertEquals("customervisit/detail/V1", next.getStringExtra("modulekey") + "/" + next.getStringExtra("indextag") + "/" + next.getBundleExtra("query").getString("visitid"));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"linkToModule\",\"jsResponseID\":\"4\",\"data\":"
                + "\"{\\\"params\\\":{\\\"modulekey\\\":\\\"customervisit\\\",\\\"indextag\\\":\\\"list\\\"}}\"}"); // a link without a query
        next = shadowOf(page).getNextStartedActivity();
        assertEquals("customervisit/list", next.getStringExtra("modulekey") + "/" + next.getStringExtra("indextag"));
    }
}
