package com.ixrenix.apaas.servicese;

import static org.junit.Assert.assertEquals;

import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig;
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst;
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** Login's init data asks the tenant's probe config of the log server at the address of the enterprise's flyeye config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TenantProbeConfigTest {
    @Test
    public void probeConfigFromTheEnterprisesLogServer() throws Exception {
        SignedIn session = new SignedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit().putString("multiplat_proxy_ip", session.base).commit();
        MultiPlatConfigConst.INSTANCE.initMultiPlatConfigIPPort();
        MultiPlatConfig.INSTANCE.refreshMultiPlatConfig("demo-east"); // the enterprise lookup saves its flyeye config
        ServiceLifecycleManager.INSTANCE.performOnUserLogin(); // as login ends: the account's tenant in the log probes
        FlyEye.INSTANCE.setProbeConfig(new HashMap<>());
        session.loadBasicData();
        assertEquals(true, FlyEye.INSTANCE.getProbeConfig().get("page"));
        session.server.stop(0);
    }

    /** The log client's posts reach a log server that reads each body as its Content-Encoding says: a short one plain, one over 1 KB gzip-compressed. */
    @Test
    public void postsAreSentAsTheirContentEncodingSays() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/sdk/uploadexception", ex -> {
            byte[] answer;
            try (java.io.InputStream in = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")) ? new java.util.zip.GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()) {
                answer = ("{\"result\":true,\"data\":" + new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8) + "}").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, answer.length);
            } catch (java.io.IOException e) { // not the encoding it was labelled with
                answer = new byte[0];
                ex.sendResponseHeaders(400, -1);
            }
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        com.ixrenix.apaas.flylog.utils.httprequest.HttpClient.Companion.start("http://127.0.0.1:" + server.getAddress().getPort());
        for (String message : new String[]{"short", "long".repeat(500)}) {
            HashMap<String, Object> content = new HashMap<>();
            content.put("message", message);
            Object data = com.ixrenix.apaas.flylog.utils.httprequest.HttpClient.Companion.post("/api/sdk/uploadexception", content).getData();
            assertEquals(message, ((com.google.gson.JsonObject) data).get("message").getAsString());
        }
        server.stop(0);
    }
}
