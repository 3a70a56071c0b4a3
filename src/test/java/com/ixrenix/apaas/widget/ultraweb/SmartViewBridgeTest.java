package com.ixrenix.apaas.widget.ultraweb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The smart control of a served page: its web page reads the control's config and runs the control's trigger with its own values, and gets the user's session with the device info only on its own page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmartViewBridgeTest {
    @Test
    public void configAndTrigger() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_smart").get();
        SignedIn.waitFor(page, "Note");
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        Object injector = shadowOf(web).getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"getInitConfig\",\"jsResponseID\":\"js_1\"}");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("\"data\":{\"enableretry\":\"1\"},\"jsResponseID\":\"js_1\""));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"executeTrigger\",\"jsResponseID\":\"js_2\",\"data\":{\"__triggerName\":\"onretry\",\"text\":\"Restock tea\"}}");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Restock tea"));
        SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("js_2"));
        served.server.stop(0);
    }

    /** The device info carries the session on the control's own page; a link followed to another site gets it without. */
    @Test
    public void deviceInfoOfAnotherSiteLacksTheSession() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets8_smart").get();
        SignedIn.waitFor(page, "Note");
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        Object injector = shadowOf(web).getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"getDeviceInfo\",\"jsResponseID\":\"js_1\"}");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains(served.token));
        web.loadUrl("http://other.example/page");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"getDeviceInfo\",\"jsResponseID\":\"js_2\"}");
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("systemVersion") && answer.contains("js_2"));
        assertFalse(answer, answer.contains(served.token));
        served.server.stop(0);
    }
}
