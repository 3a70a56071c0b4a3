package com.ixrenix.quarora.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.vm.WXShareManagerUtil;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The web viewer's device calls: the web page's script gets the device info with the user's session and the network status, shares a text to a WeChat chat and opens a mini program. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewDeviceTest {
    @Test
    public void deviceInfoCarriesTheSession() throws Exception {
        SignedIn served = new SignedIn();
        WebView web = call(served, "getDeviceInfo", Map.of());
        assertTrue(SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains(served.token)));
        served.server.stop(0);
    }

    /** A link of the page followed to another site inside the viewer: the device info there comes without the user's session. */
    @Test
    public void deviceInfoOfAnotherSiteLacksTheSession() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10b_web_handler").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        SignedIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL()); // the note's own HTML shown
        web.loadUrl("http://other.example/page");
        Object injector = SignedIn.waitFor(() -> shadowOf(web).getJavascriptInterface("BridgeInjector"));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, new Gson().toJson(Map.of("handlerName", "getDeviceInfo",
                "data", "{}", "jsResponseID", "js_1")));
        String answer = SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("systemVersion") ? shadowOf(web).getLastEvaluatedJavascript() : null);
        assertFalse(answer, answer.contains(served.token));
        served.server.stop(0);
    }

    @Test
    public void networkStatusAnswers() throws Exception {
        SignedIn served = new SignedIn();
        WebView web = call(served, "getNetworkStatus", Map.of());
        assertTrue(SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("networkStatus")));
        served.server.stop(0);
    }

    @Test
    public void textSharedToAChat() throws Exception {
        List<BaseReq> sent = new ArrayList<>();
        Object req = weChat(sent, served -> call(served, "shareWXMessage", Map.of("params", Map.of("type", "1", "sence", "0", "text", "华联超市端架已补货"))));
        assertEquals("华联超市端架已补货 " + SendMessageToWX.Req.WXSceneSession,
                ((WXTextObject) ((SendMessageToWX.Req) req).message.mediaObject).text + " " + ((SendMessageToWX.Req) req).scene);
    }

    @Test
    public void miniProgramOpens() throws Exception {
        List<BaseReq> sent = new ArrayList<>();
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) weChat(sent, served -> call(served, "linkMiniProgram",
                Map.of("params", Map.of("userName", "gh_store09", "path", "pages/store?id=9", "miniprogramType", "1"))));
        assertEquals("gh_store09 pages/store?id=9 1", req.userName + " " + req.path + " " + req.miniprogramType);
    }

    interface Call { void run(SignedIn served) throws Exception; }

    /** The first request that the web page's call hands to WeChat (as a device would have it; its stand-in given back after). */
    private static BaseReq weChat(List<BaseReq> sent, Call call) throws Exception {
        SignedIn served = new SignedIn();
        IWXAPI before = WXShareManagerUtil.getInstance().api;
        WXShareManagerUtil.getInstance().api = new IWXAPI() {
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
        };
        try {
            call.run(served);
            return SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        } finally {
            WXShareManagerUtil.getInstance().api = before;
            served.server.stop(0);
        }
    }

    /** The web viewer of page modules10b_web_handler, its script having called the handler with the data. */
    private static WebView call(SignedIn served, String handler, Map<String, ?> data) throws Exception {
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("modules10b_web_handler").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        Object injector = SignedIn.waitFor(() -> shadowOf(web).getJavascriptInterface("BridgeInjector"));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, new Gson().toJson(Map.of("handlerName", handler,
                "data", new Gson().toJson(data), "jsResponseID", "js_1")));
        return web;
    }
}
