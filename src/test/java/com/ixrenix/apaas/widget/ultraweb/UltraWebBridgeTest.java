package com.ixrenix.apaas.widget.ultraweb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JS bridge calls of a served page's ultra web view, as its web page makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UltraWebBridgeTest {
    SignedIn served;
    FormPageActivity2 page;

    @Before
    public void open() throws Exception {
        served = new SignedIn();
        served.loadBasicData();
        page = served.openPage("widgets8_web").get();
        SignedIn.waitFor(page, "Note");
    }

    @After
    public void close() {
        served.server.stop(0);
    }

    /** Posts a call as the bridge script does and waits for the answer to it. */
    String call(String handler, Object data) throws Exception {
        WebView web = post(handler, data);
        return SignedIn.waitFor(() -> { String s = shadowOf(web).getLastEvaluatedJavascript(); return s != null && s.contains("js_" + handler) ? s : null; });
    }

    WebView post(String handler, Object data) throws Exception {
        WebView web = find(page.getWindow().getDecorView());
        Object injector = shadowOf(web).getJavascriptInterface("BridgeInjector");
        Map<String, Object> message = new HashMap<>(Map.of("handlerName", handler, "jsResponseID", "js_" + handler));
        message.put("data", data);
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, new Gson().toJson(message));
        return web;
    }

    @Test
    public void executeHandlerRunsThePageHandler() throws Exception {
        String answer = call("executeHandler", "{\"handlerName\":\"h_note\",\"params\":{\"note\":\"Shelf full\"}}");
        assertTrue(answer, answer.contains("\"data\":true"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Shelf full"));
    }

    @Test
    public void pageCacheKeepsWhatTheWebPageSets() throws Exception {
        post("setPageCache", "{\"__CacheKey\":\"visit\",\"__CacheValue\":\"{\\\"shelf\\\":3}\"}");
        String answer = call("getPageCache", "{\"__CacheKey\":\"visit\"}");
        assertTrue(answer, answer.contains("\"data\":{\"shelf\":3}"));
    }

    @Test
    public void getLocationAnswersThePosition() throws Exception {
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        String answer = call("getLocation", null);
        assertTrue(answer, answer.contains("\"latitude\":31.2304") && answer.contains("\"regionid\":\"310101\""));
    }

    @Test
    public void getDeviceInfoGivesTheSession() throws Exception {
        String answer = call("getDeviceInfo", null);
        assertTrue(answer, answer.contains("\"token\":\"" + served.token + "\""));
    }

    @Test
    public void closeWindowClosesThePage() throws Exception {
        post("closeWindow", null);
        SignedIn.waitFor(() -> page.isFinishing());
    }

    static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
