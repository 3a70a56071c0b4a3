package com.ixrenix.apaas.service.sendqueue;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.sendqueue.SendQueueBean;
import com.ixrenix.apaas.servicese.QuaroraServicese;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** A submit while the server can't be reached stays queued; resent once it is back, it reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendQueueOfflineTest {
    private String base;

    private JsonObject post(String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void queuedWhileOfflineThenResent() throws Exception {
        HttpServer server = backend.Backend.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // signed in by SMS as alice, tenant chosen (the login screens' job)
        post("/api/auth/smscode", null, "{\"mobile\":\"13800000001\"}");
        String code = backend.Backend.of(server).lastSmsCode("13800000001");
        JsonObject login = post("/api/auth/smslogin", null, "{\"mobile\":\"13800000001\",\"smscode\":\"" + code + "\"}")
                .getAsJsonObject("resp_data");
        String token = post("/api/auth/choosetenant", login.get("token").getAsString(), "{\"accountcode\":\"A100001\",\"tenantcode\":\"T1001\",\"productcode\":\"P1\",\"productversioncode\":\"PV1001\"}")
                .get("resp_data").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class); // the device is online
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        TokenStore.INSTANCE.store(token, login.get("tokenexpires").getAsString(), login.get("refreshtoken").getAsString(), "");
        QuaroraServicese.INSTANCE.startup();

        BizHttpAddress.Companion.setBizEndpoint("http://127.0.0.1:9"); // the server can't be reached
        SendQueueService.INSTANCE.init("u1");
        SendQueueService.INSTANCE.addTask("新客户", "M_CUSTOMER", "L_CUSTOMER_SAVE",
                Collections.singletonMap("kx_customer", Collections.singletonMap("name", "Queued Co")), Collections.emptyList());
        Thread.sleep(2000);
        List<SendQueueBean> pending = SendQueueService.INSTANCE.querySendQueueList();
        assertEquals(1, pending.size());

        BizHttpAddress.Companion.setBizEndpoint(base); // back
        SendQueueService.INSTANCE.resendTask(pending.get(0));
        for (int i = 0; i < 50 && SendQueueService.INSTANCE.querySuccessList().isEmpty(); i++) Thread.sleep(200);
        assertEquals("新客户", SendQueueService.INSTANCE.querySuccessList().get(0).getTitle());
        JsonObject found = post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", token, "{\"kx_customer\":{\"name\":\"Queued Co\"}}");
        assertEquals(1, found.getAsJsonObject("resp_data").getAsJsonArray("kx_customer").size());
        SendQueueService.INSTANCE.destory();
        server.stop(0);
    }
}
