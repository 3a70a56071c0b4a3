package com.ixrenix.apaas.engine.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.servicese.QuaroraServicese;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** After login the engine opens the user's database and downloads the basic data: navigation, page protocols. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicDataTest {
    private String base;
    private HttpServer server;

    private JsonObject post(String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void basicDataDownloaded() throws Exception {
        server = backend.Backend.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonObject login = post("/api/auth/smslogin", null, "{\"mobile\":\"13800000001\",\"smscode\":\""
                + sms() + "\"}").getAsJsonObject("resp_data");
        String token = post("/api/auth/choosetenant", login.get("token").getAsString(), "{\"accountcode\":\"A100001\",\"tenantcode\":\"T1001\",\"productcode\":\"P1\",\"productversioncode\":\"PV1001\"}")
                .get("resp_data").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        TokenStore.INSTANCE.store(token, login.get("tokenexpires").getAsString(), login.get("refreshtoken").getAsString(), "");
        FlyEye.INSTANCE.setAccountProbe(new APaaSAccountProbe("demo-east", "", "", "", "", "", "", ""));
        QuaroraServicese.INSTANCE.startup();
        BizHttpAddress.Companion.setBizEndpoint(base);

        new PersModule().onUserLogIn("u1");
        Object[] result = {null, false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { result[0] = e; result[1] = true; }
        });
        for (int i = 0; i < 150 && !(Boolean) result[1]; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        assertNull(result[0]);
        assertEquals(true, result[1]);
        assertEquals("home", PageNavigation.INSTANCE.getHomeKey());
        assertEquals("customer_list", UIForm.INSTANCE.getPageIndex("customer_list").getPageCode());
    }

    private String sms() throws Exception {
        post("/api/auth/smscode", null, "{\"mobile\":\"13800000001\"}");
        return backend.Backend.of(server).lastSmsCode("13800000001");
    }
}
