package com.ixrenix.quarora.form.preview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** UI preview from the advanced settings: the designer's code scanned, the preview page opens and shows the page that the designer's socket sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIPreviewTest {
    @Test
    public void designersPageShown() throws Exception {
        SignedIn session = start();
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        WebSocketServer designer = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) { // the designer's socket.io server (Engine.IO 4 over WebSocket)
            @Override public void onOpen(WebSocket c, ClientHandshake h) { c.send("0{\"sid\":\"d1\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}"); }
            @Override public void onMessage(WebSocket c, String m) {
                if (m.startsWith("40")) c.send("40{\"sid\":\"n1\"}");
                if (m.contains("get-last-debugger-uiprotocol")) c.send("42" + new Gson().toJson(List.of("receive-last-debugger-app-uiprotocol", Map.of("protocol", page, "linkparam", ""))));
            }
            @Override public void onClose(WebSocket c, int code, String reason, boolean remote) { }
            @Override public void onError(WebSocket c, Exception e) { }
            @Override public void onStart() { }
        };
        designer.start();

        AdvancedSettingActivity settings = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_preview).performClick();
        UIPreviewScanActivity scan = Robolectric.buildActivity(UIPreviewScanActivity.class, shadowOf(settings).getNextStartedActivity()).create().get();
        scan.handleScanResult("UIPreview:127.0.0.1:" + port + ";TeCodeT1001"); // what the scanner hands on when it reads the designer's code
        FormPageActivity2 preview = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(String.valueOf(SignedIn.texts(preview)), SignedIn.waitFor(preview, "Drafted label"));
        designer.stop();
        session.server.stop(0);
    }

    /** The cloud IDE's preview: the page shows where the IDE is to connect; the IDE's page sent to the phone's socket replaces it. */
    @Test
    public void cloudIdePageShown() throws Exception {
        SignedIn session = start();
        AdvancedSettingActivity settings = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_preview_cloud).performClick();
        FormPageActivity2 preview = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(String.valueOf(SignedIn.texts(preview)), SignedIn.waitFor(preview, ":9999"));
        InetSocketAddress at = UIPreviewWebSocketInspector.INSTANCE.getWebSocketServer().getAddress();
        WebSocketClient ide = new WebSocketClient(new URI("ws://" + at.getHostString() + ":" + at.getPort())) {
            @Override public void onOpen(ServerHandshake h) { send(new Gson().toJson(Map.of("handler", "receive-last-debugger-app-uiprotocol", "protocol", page, "linkParam", "", "teCode", "T1001"))); }
            @Override public void onMessage(String m) { }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        assertTrue(ide.connectBlocking(5, TimeUnit.SECONDS));
        assertTrue(String.valueOf(SignedIn.texts(preview)), SignedIn.waitFor(preview, "Drafted label"));
        ide.closeBlocking();
        UIPreviewWebSocketHelper.INSTANCE.clean();
        session.server.stop(0);
    }

    private static final String page = "{\"pageinfo\":{\"code\":\"uipreview\",\"title\":\"Draft\",\"type\":\"200\"},\"view\":{\"body\":{\"type\":\"layout\",\"code\":\"root\",\"content\":"
            + "[{\"type\":\"text\",\"code\":\"t1\",\"value\":\"Drafted label\"}]},\"menu\":[]},\"presenter\":{\"initial\":[],\"interface\":[],\"handlers\":[]}}";

    private static SignedIn start() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup(); // the controls and actions, as init() registers them
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return session;
    }
}
