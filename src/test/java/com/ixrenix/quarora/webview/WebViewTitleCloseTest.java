package com.ixrenix.quarora.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.google.gson.Gson;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.util.Map;

/** The web viewer's setTitle and closeWindow: the web page's script renames the served page it sits on, and closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewTitleCloseTest {
    @Test
    public void scriptSetsTitleAndClosesPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10b_web_handler").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        Object injector = SignedIn.waitFor(() -> shadowOf(web).getJavascriptInterface("BridgeInjector"));
        post(injector, "setTitle", Map.of("params", "华联超市笔记"));
        assertTrue(SignedIn.waitFor(() -> "华联超市笔记".equals(String.valueOf(page.getNavigationBar().getTitle()))));
        post(injector, "closeWindow", Map.of());
        assertTrue(SignedIn.waitFor(page::isFinishing));
        served.server.stop(0);
    }

    private static void post(Object injector, String handler, Map<String, ?> data) throws Exception {
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, new Gson().toJson(Map.of("handlerName", handler, "data", new Gson().toJson(data))));
    }
}
