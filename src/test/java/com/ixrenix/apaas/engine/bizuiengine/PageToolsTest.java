package com.ixrenix.apaas.engine.bizuiengine;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity;
import com.ixrenix.quarora.apaas.ui.activity.SettingActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.debug.FormTraceAPIImpl;
import com.ixrenix.apaas.servicese.Tracing;
import com.ixrenix.apaas.servicese.developer.ui.DeveloperService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A served page's urllink2 action opening the web browser; the developer switch's debug bar on a page, refreshing the page's protocol from the server; the developer console listing the open pages and reading one's protocol. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageToolsTest {
    SignedIn session;

    @Before
    public void signIn() throws Exception {
        session = new SignedIn();
        session.loadBasicData();
    }

    private org.robolectric.android.controller.ServiceController<DeveloperService> service;

    @After
    public void close() {
        session.server.stop(0);
        if (service != null) service.destroy(); // the service stops its server: port 9002 is let go for the next test
    }

    @Test
    public void aWebLinkOpensTheBrowserWithThePagesValues() throws Exception {
        Activity page = session.openPage("engine10_tools").get();
        waitFor(() -> Screens.find(page.getWindow().getDecorView(), EditText.class)).getText().append("Hill");
        SignedIn.click(page, "网页");
        WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        WebView view = Screens.find(web.getWindow().getDecorView(), WebView.class);
        assertEquals("https://help.example.com/search?q=%7Bword%3DHill%7D", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void theDeveloperSwitchGivesPagesADebugBarThatRefreshesTheProtocol() throws Exception {
        Switch develop = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.develop_switch);
        develop.setPressed(true);
        develop.performClick();
        Activity page = session.openPage("engine10_tools").get();
        waitFor(() -> Screens.find(page.getWindow().getDecorView(), FloatingActionButton.class)).performClick();
        SignedIn.click(page, "刷新协议");
        assertTrue(texts(page).toString(), waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("成功获取最新的表单")));
    }

    @Test
    public void theDeveloperConsoleListsTheOpenPagesAndReadsOnesProtocol() throws Exception {
        FormTraceAPIImpl.Companion.register(); // as the application registers it
        com.ixrenix.apaas.servicese.BizContext.Companion.setBizUserPath(RuntimeEnvironment.getApplication().getFilesDir() + "/" + com.ixrenix.apaas.servicese.loginmodule.UserInfo.Companion.getUserUniqueID()); // as login leaves it
        Tracing.INSTANCE.setOn(true);
        Tracing.INSTANCE.startIfOn();
        service = Robolectric.buildService(DeveloperService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        Activity page = session.openPage("engine10_tools").get();
        waitFor(page, "网页");
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        WebSocketClient ws = new WebSocketClient(new URI("ws://127.0.0.1:9002")) {
            @Override public void onOpen(ServerHandshake h) { send("{\"command\":\"listForm\"}"); }
            @Override public void onMessage(String m) { if (!m.contains("updateFormList")) replies.add(m); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        for (int i = 0; i < 20 && !(i == 0 ? ws.connectBlocking(5, TimeUnit.SECONDS) : ws.reconnectBlocking()); i++) Thread.sleep(250);
        String list = replies.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(list), list != null && list.contains("engine10_tools") && list.contains("页面工具"));
        String code = JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("code").getAsString();
        ws.send("{\"command\":\"getFormProtocol\",\"params\":{\"code\":\"" + code + "\"}}");
        String protocol = replies.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(protocol), protocol != null && protocol.contains("h_web"));
        ws.closeBlocking();
    }
}
