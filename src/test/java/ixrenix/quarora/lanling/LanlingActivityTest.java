package ixrenix.quarora.lanling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.servicese.QuaroraServicese;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.Position;
import com.ixrenix.apaas.servicese.loginmodule.Tenant;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserLoginInfoOperation;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.smartsfa.Screens;
import com.sun.net.httpserver.HttpServer;

import ixrenix.quarora.lanling.activity.LanlingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A Landray OA approval opened as the registered "vendorapproval" page: its form tab and the OA audit page at the login address of the user's system config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanlingActivityTest {
    private String base;

    @Test
    public void approvalOpensWithTheOaAuditPage() throws Exception {
        HttpServer server = backend.Backend.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        post("/api/auth/smscode", null, "{\"mobile\":\"13800000001\"}");
        JsonObject login = post("/api/auth/smslogin", null, "{\"mobile\":\"13800000001\",\"smscode\":\""
                + backend.Backend.of(server).lastSmsCode("13800000001") + "\"}").getAsJsonObject("resp_data");
        String token = post("/api/auth/choosetenant", login.get("token").getAsString(), "{\"accountcode\":\"A100001\",\"tenantcode\":\"T1001\",\"productcode\":\"P1\",\"productversioncode\":\"PV1001\"}")
                .get("resp_data").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        TokenStore.INSTANCE.store(token, login.get("tokenexpires").getAsString(), login.get("refreshtoken").getAsString(), "");
        QuaroraServicese.INSTANCE.startup();
        BizHttpAddress.Companion.setBizEndpoint(base);
        JSONObject acc = new JSONObject(post("/api/teapi/rolepermission/account/getaccountinfo", token, "{\"positionid\":\"P100001\"}").get("resp_data").toString());
        UserInfo.Companion.storeCache(Tenant.Companion.fromJSON(new JSONObject(login.getAsJsonArray("tenants").get(0).toString())),
                AccountInfo.Companion.fromJSON(acc), Position.Companion.fromJSON(acc.getJSONArray("positions").getJSONObject(0)));
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        boolean[] done = {false};
        new UserLoginInfoOperation().getSysConfig(r -> { done[0] = true; return null; });
        for (int i = 0; i < 100 && !done[0]; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }

        LanlingActivityRegister.INSTANCE.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle msg = new Bundle();
        msg.putString("pagecode", "lanling_approval");
        msg.putString("processId", "PR42");
        NativeActivityEntry.INSTANCE.start(home, "vendorapproval", msg);
        LanlingActivity page = Robolectric.buildActivity(LanlingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && page.getFormPage() == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(page.getWindow().getDecorView()).containsAll(java.util.List.of("蓝凌审批", "审批流程", "审批信息")));
        assertEquals("http://127.0.0.1:9/oa/login?wxtoken=" + token + "&wxredirect=/web/sys-lbpm/desktop/#/lbpmIntegrate/integrate/auditForm?fdProcessId=PR42",
                page.getLanlingWebViewFragment().url);
        server.stop(0);
    }

    private JsonObject post(String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
