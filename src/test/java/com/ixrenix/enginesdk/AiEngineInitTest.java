package com.ixrenix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixrenix.enginesdk.common.EngineCallback;
import com.ixrenix.enginesdk.manager.AIManager;
import com.ixrenix.enginesdk.manager.AIRequest;
import com.ixrenix.enginesdk.model.InterfaceTypeEnum;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** The AI SDK started as XwAiSdk starts it: the engine loads, the AI server's config shows an expired tenant, and the SDK refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AiEngineInitTest {
    @Test
    public void expiredTenantIsRefused() throws Exception {
        HttpServer s = backend.Backend.start(0);
        try {
            String[] got = new String[2];
            AIConfig config = new AIConfig.Builder().accessKey("ak").account("alice").userName("alice")
                    .url("http://127.0.0.1:" + s.getAddress().getPort()).setBlur(30).isDebug(false).setCollect(false).build();
            AIManager.getInstance().initSdk(RuntimeEnvironment.getApplication(), config, new EngineCallback() {
                public void onSuccess(String data) { got[0] = "200"; }
                public void onFailed(String code, String message) { got[0] = code; got[1] = message; }
            });
            for (int i = 0; i < 200 && got[0] == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
            assertEquals("2006", got[0]);
            String r = AIManager.getInstance().create(new AIRequest(InterfaceTypeEnum.SKU, new HashMap<>())).execute();
            assertEquals("{\"status\":0,\"code\":\"2001\",\"message\":\"SDK未初始化\",\"data\":{\"errorCode\":2001,\"errorMsg\":\"SDK未初始化\"}}", r);
        } finally {
            s.stop(0);
        }
    }
}
