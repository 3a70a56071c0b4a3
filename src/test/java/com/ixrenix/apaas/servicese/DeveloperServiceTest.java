package com.ixrenix.apaas.servicese;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ixrenix.apaas.servicese.developer.ui.DeveloperService;
import com.ixrenix.apaas.utils.ApplicationContext;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The developer console: with tracing on, the service answers listLocalFileOrDir over its WebSocket on :9002. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeveloperServiceTest {
    @Test
    public void developerConsoleListsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        new File(app.getFilesDir(), "note.txt").createNewFile();
        Tracing.INSTANCE.setOn(true);
        Tracing.INSTANCE.startIfOn();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DeveloperService.class, started).create().startCommand(0, 1);

        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        WebSocketClient ws = new WebSocketClient(new URI("ws://127.0.0.1:9002")) {
            @Override public void onOpen(ServerHandshake h) {
                send("{\"command\":\"listLocalFileOrDir\",\"params\":{\"parentPath\":\"" + app.getFilesDir() + "\"}}");
            }
            @Override public void onMessage(String m) { replies.add(m); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        boolean open = ws.connectBlocking(5, TimeUnit.SECONDS);
        for (int i = 0; i < 20 && !open; i++) {
            Thread.sleep(250);
            open = ws.reconnectBlocking();
        }
        String reply = replies.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(reply), reply != null && reply.contains("note.txt"));
        ws.closeBlocking();
    }
}
