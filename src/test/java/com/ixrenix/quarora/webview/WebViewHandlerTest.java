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

/** The web viewer's executeHandler: the web page's script runs a handler of the served page it sits on with its params, which stores the note on the backend and answers the script. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewHandlerTest {
    @Test
    public void scriptRunsPageHandler() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10b_web_handler").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        Object injector = SignedIn.waitFor(() -> shadowOf(web).getJavascriptInterface("BridgeInjector"));
        Gson gson = new Gson();
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, gson.toJson(Map.of("handlerName", "executeHandler",
                "data", gson.toJson(Map.of("handlerName", "h_note", "params", Map.of("note", "端架缺货三处"))), "jsResponseID", "js_1")));
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_WEBNOTE/L_WEBNOTE_LIST", "{\"kx_webnote\":{}}").toString().contains("端架缺货三处"));
        assertTrue(SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("js_1")));
        served.server.stop(0);
    }
}
