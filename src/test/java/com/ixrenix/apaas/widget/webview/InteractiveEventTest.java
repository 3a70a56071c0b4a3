package com.ixrenix.apaas.widget.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The interactive web view of a served page (widgets11b_interactive) and the JS objects it gives its web page: pageObject's events, user info, WeChat share and mini program, aPaaS's token and resource refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InteractiveEventTest {
    private SignedIn served;
    private FormPageActivity2 page;
    private WebView web;

    @Before
    public void open() throws Exception {
        served = new SignedIn();
        served.loadBasicData();
        page = served.openPage("widgets11b_interactive").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Note"));
        web = Screens.find(page.getWindow().getDecorView(), WebView.class);
    }

    @After
    public void close() {
        served.server.stop(0);
    }

    /** Calls a method of the JS object as the web page does. */
    private void call(String object, String method, String... args) throws Exception {
        Object js = shadowOf(web).getJavascriptInterface(object);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        js.getClass().getMethod(method, types).invoke(js, (Object[]) args);
    }

    @Test
    public void theWebPagesEventRunsThePageHandler() throws Exception {
        call("pageObject", "page_xpe_callEvent", "onnote", "{\"note\":\"Shelf full\"}", "done");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Shelf full"));
        assertTrue(shadowOf(web).getLastLoadedUrl(), SignedIn.waitFor(() -> "javascript:excel_completion()".equals(shadowOf(web).getLastLoadedUrl())));
    }

    @Test
    public void theWebPageGetsTheSessionsToken() throws Exception {
        call("aPaaS", "getToken", "cb");
        String js = SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("getTokenComplete(") ? shadowOf(web).getLastEvaluatedJavascript() : null);
        assertTrue(js, js.contains("\"token\":\"" + served.token + "\""));
    }

    @Test
    public void theWebPageGetsTheUsersInfo() throws Exception {
        call("pageObject", "page_xpe_userInfo", "cb");
        String js = SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:excel_getUserInfo(") ? shadowOf(web).getLastLoadedUrl() : null);
        assertTrue(js, js.contains("\"accountCode\":\"9100001\"") && js.contains("\"tenantCode\":\"T1001\""));
    }

    @Test
    public void theWebPageSharesToWeChat() throws Exception {
        java.util.List<com.tencent.mm.opensdk.modelbase.BaseReq> sent = com.ixrenix.apaas.widget.ultraweb.UltraWebBridgeTest.weChat();
        call("pageObject", "page_xpe_shareWXMessage", "{\"params\":{\"type\":\"1\",\"text\":\"Shelf restocked\",\"sence\":\"0\"}}", "cb");
        SendMessageToWX.Req req = (SendMessageToWX.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals("Shelf restocked " + SendMessageToWX.Req.WXSceneSession, ((WXTextObject) req.message.mediaObject).text + " " + req.scene);
    }

    @Test
    public void aLinkSharedWithoutTitleIsTitledByItsAddress() throws Exception {
        java.util.List<com.tencent.mm.opensdk.modelbase.BaseReq> sent = com.ixrenix.apaas.widget.ultraweb.UltraWebBridgeTest.weChat();
        call("pageObject", "page_xpe_shareWXMessage", "{\"params\":{\"type\":\"3\",\"webpageUrl\":\"https://shop.example/p/7\",\"sence\":\"0\"}}", "cb");
        SendMessageToWX.Req req = (SendMessageToWX.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals("https://shop.example/p/7| ", req.message.title + "|" + req.message.description); // not "null"
    }

    @Test
    public void theWebPageOpensAMiniProgram() throws Exception {
        java.util.List<com.tencent.mm.opensdk.modelbase.BaseReq> sent = com.ixrenix.apaas.widget.ultraweb.UltraWebBridgeTest.weChat();
        call("pageObject", "page_xpe_linkMiniProgram", "{\"params\":{\"userName\":\"gh_shop01\",\"path\":\"pages/order?id=7\",\"miniprogramType\":\"2\"}}", "cb");
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals("gh_shop01 pages/order?id=7 2", req.userName + " " + req.path + " " + req.miniprogramType);
    }

    @Test
    public void theWebPageRefreshesItsResourcesAndReloads() throws Exception {
        java.io.File res = new java.io.File(page.getFilesDir(), com.ixrenix.apaas.servicese.loginmodule.UserInfo.Companion.getUserUniqueID() + "/resFiles");
        java.io.File stale = new java.io.File(res, "stale.txt");
        assertTrue(stale.createNewFile() && new java.io.File(res, "readme.txt").delete());
        String origin = shadowOf(web).getLastLoadedUrl();
        web.loadUrl("file:///android_asset/TestWebContent/other.html"); // the web page moved on to another of its pages
        call("aPaaS", "refreshRes");
        assertTrue(SignedIn.waitFor(() -> origin.equals(shadowOf(web).getLastLoadedUrl()) ? true : null));
        assertTrue(!stale.exists() && new java.io.File(res, "readme.txt").exists() && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedRefreshTellsTheUser() throws Exception {
        served.server.stop(0); // the server out of reach
        call("aPaaS", "refreshRes");
        assertTrue(SignedIn.waitFor(() -> "下载失败,请检查网络后重试".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) ? true : null));
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
