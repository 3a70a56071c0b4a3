package com.ixrenix.quarora.apaas.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.InitDataCallback;
import com.ixrenix.apaas.servicese.BizContext;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Home's smart agent entry: demo-sso switches the agent on, so erin's home shows the floating entry, whose tap opens the
 *  panel on the agent's page of the base data's bundle; demo-east leaves the switch unset, so alice's home shows none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartAgentEntryTest {

    /** The agent's page answers erin's question (the page's part played: its token and the agent service's address over the
     *  bridge, then its request), closes over the bridge, and her logout takes the entry away. */
    @Test
    public void theEntryOpensTheAgentsPage() throws Exception {
        SignedIn erin = new SignedIn("demo-sso", "13600000005", "9500001", "T5001", "PV5001", "P500001");
        ViewPagerIndicatorActivity home = home();
        tap((View) SignedIn.waitFor(() -> entry(home)).getParent());
        SmartAgentPanelView panel = SignedIn.waitFor(() -> Screens.find(home.getWindow().getDecorView(), SmartAgentPanelView.class));
        SmartAgentWebView agent = Screens.find(panel, SmartAgentWebView.class);
        WebView web = Screens.find(agent, WebView.class);
        String url = SignedIn.waitFor(() -> shadowOf(web).getLastLoadedUrl());
        String bundle = new File(home.getFilesDir(), UserInfo.Companion.getUserUniqueID() + "/resFiles/ai-chat-markdown").getPath();
        assertTrue(url, url.startsWith("file://" + bundle + "/index.html#/?") && url.contains("smartAgent=" + Uri.encode(erin.base)));
        String page = new String(agent.getWebViewClient().shouldInterceptRequest(agent, request("https://smartagent.local/ai-chat-markdown/index.html"))
                .getData().readAllBytes(), StandardCharsets.UTF_8); // the app's own host serves the unpacked bundle
        assertTrue(page, page.contains("<title>Smart agent</title>") && page.contains(SmartAgentScripts.INJECT_MARK));

        Object injector = shadowOf(web).getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"getDeviceInfo\",\"jsResponseID\":\"js_1\"}");
        String js = shadowOf(web).getLastEvaluatedJavascript();
        JsonObject device = JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getAsJsonObject().getAsJsonObject("data");
        assertEquals(erin.base + " " + TokenStore.INSTANCE.getToken(), device.get("smartAgent").getAsString() + " " + device.get("token").getAsString());
        String answer = erin.post("/api/smartagent/agent/run", "{\"stream\":false,\"input\":{\"keyword\":\"Lakeside\"},\"agent_config\":{\"agent_code\":\"customer_finder\"}}").toString(); // her question, as the page's fetch sends it there
        assertTrue(answer, answer.contains("Lakeside Grocers"));

        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"closeWindow\"}");
        SignedIn.waitFor(() -> panel.getParent() == null && entry(home) != null);
        tap((View) entry(home).getParent());
        SmartAgentPanelView again = SignedIn.waitFor(() -> Screens.find(home.getWindow().getDecorView(), SmartAgentPanelView.class));
        home.onBackPressed(); // the back key closes the panel, home stays
        SignedIn.waitFor(() -> again.getParent() == null && !home.isFinishing());
        home.getNavigationBody().performItemClick(null, 4, 4); // logout
        SignedIn.waitFor(() -> entry(home) == null && TokenStore.INSTANCE.getToken().isEmpty()); // the entry gone, the session ended
        erin.server.stop(0);
    }

    @Test
    public void aTenantWithoutTheSwitchShowsNoEntry() throws Exception {
        SignedIn alice = new SignedIn();
        ViewPagerIndicatorActivity home = home();
        SignedIn.waitFor(() -> ShadowLog.getLogsForTag("SmartAgent").stream().anyMatch(l -> l.msg.contains("不显示入口"))); // the check asked the config center
        assertNull(entry(home));
        alice.server.stop(0);
    }

    /** Home after the signed-in user's login: the tenant's modules and the base data (its resource files) downloaded. */
    private static ViewPagerIndicatorActivity home() throws Exception {
        GlobalObservable.INSTANCE.postUpdate("exitXt", null); // no entry or check left by an earlier test's login
        BizContext.Companion.setLogined(true); // as the login leaves it
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        EnginePersistence.register(SpuCoreControll.INSTANCE.initModuleProtocolManager(UserInfo.Companion.getUserUniqueID()));
        boolean[] loaded = {false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { loaded[0] = true; }
        });
        SignedIn.waitFor(() -> loaded[0]);
        return Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup().get();
    }

    /** The floating entry, where shown. */
    private static View entry(Activity home) {
        ArrayList<View> found = new ArrayList<>();
        home.findViewById(android.R.id.content).findViewsWithText(found, "智慧瞳瞳", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
