package com.ixrenix.apaas.engine.approval;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.approvalservice.EngineApprovalModule;
import com.ixrenix.apaas.servicese.QuaroraServicese;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.smartsfa.Screens;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Each approval module's entry (its list screen) loads the signed-in account's processes from the workflow backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApprovalListsTest {
    private HttpServer server;

    @Before
    public void signIn() throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        server = backend.Backend.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        post(base, "/api/auth/smscode", null, "{\"mobile\":\"13800000001\"}");
        JsonObject login = post(base, "/api/auth/smslogin", null, "{\"mobile\":\"13800000001\",\"smscode\":\""
                + backend.Backend.of(server).lastSmsCode("13800000001") + "\"}").getAsJsonObject("resp_data");
        JsonObject tenant = login.getAsJsonArray("tenants").get(0).getAsJsonObject();
        JsonObject version = tenant.getAsJsonArray("productversionlist").get(0).getAsJsonObject();
        TokenStore.INSTANCE.store(post(base, "/api/auth/choosetenant", login.get("token").getAsString(),
                "{\"accountcode\":\"A100001\",\"tenantcode\":\"" + tenant.get("code").getAsString() + "\",\"productcode\":\""
                        + version.get("productcode").getAsString() + "\",\"productversioncode\":\"" + version.get("code").getAsString() + "\"}")
                .get("resp_data").getAsString(), login.get("tokenexpires").getAsString(), login.get("refreshtoken").getAsString(), "");
        BizHttpAddress.Companion.setBizEndpoint(base);
        QuaroraServicese.INSTANCE.startup();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void firstModuleTodoListShowsTheTasksWaitingForMe() throws Exception {
        String shown = open(new ApprovalService(), "请假申请");
        assertTrue(shown, shown.contains("请假申请 - Bob Li") && !shown.contains("报销申请"));
    }

    private static String open(EngineApprovalModule module, String wanted) throws Exception {
        Activity activity = Robolectric.buildActivity(module.getEnter()).setup().get();
        String shown = "";
        for (int i = 0; i < 50 && !shown.contains(wanted); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = String.valueOf(Screens.texts(activity.getWindow().getDecorView()));
        }
        return shown;
    }

    private static JsonObject post(String base, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
