package com.ixrenix.quarora;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.InitDataCallback;
import com.ixrenix.apaas.servicese.QuaroraServicese;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.Position;
import com.ixrenix.apaas.servicese.loginmodule.Tenant;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/** Test helper: alice logged in against the stand-in backend, the basic data loaded, a served form page opened as the app opens it. */
public final class ServedPage {
    public HttpServer server;
    public String base, token;
    public ActivityController<FormPageActivity2> page;

    public ServedPage(String pagecode) throws Exception {
        server = backend.Backend.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        call("/api/auth/smscode", "{\"mobile\":\"13800000001\"}");
        JsonObject login = call("/api/auth/smslogin", "{\"mobile\":\"13800000001\",\"smscode\":\""
                + backend.Backend.of(server).lastSmsCode("13800000001") + "\"}").getAsJsonObject("resp_data");
        token = login.get("token").getAsString();
        token = call("/api/auth/choosetenant", "{\"accountcode\":\"A100001\",\"tenantcode\":\"T1001\",\"productcode\":\"P1\",\"productversioncode\":\"PV1001\"}").get("resp_data").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TokenStore.INSTANCE.store(token, login.get("tokenexpires").getAsString(), login.get("refreshtoken").getAsString(), "");
        QuaroraServicese.INSTANCE.startup();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        BizHttpAddress.Companion.setBizEndpoint(base);
        JSONObject acc = new JSONObject(call("/api/teapi/rolepermission/account/getaccountinfo", "{\"positionid\":\"P100001\"}").get("resp_data").toString());
        UserInfo.Companion.storeCache(Tenant.Companion.fromJSON(new JSONObject(login.getAsJsonArray("tenants").get(0).toString())),
                AccountInfo.Companion.fromJSON(acc), Position.Companion.fromJSON(acc.getJSONArray("positions").getJSONObject(0)));
        FlyEye.INSTANCE.setAccountProbe(new APaaSAccountProbe("demo-east", "", "", "", "", "", "", ""));
        LastLoginEntHistory ent = new LastLoginEntHistory();
        ent.setEntName("demo-east");
        ent.setBusiness(base);
        UserInfoDB.saveLastLoginEntInfo(ent);
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        boolean[] loaded = {false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { loaded[0] = true; }
        });
        waitFor(() -> loaded[0]);
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        NativeRegister.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, pagecode);
        page = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    public static <T> T waitFor(Supplier<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = what.get();
            if (got != null && !Boolean.FALSE.equals(got)) return got;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    public JsonObject call(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) c.setRequestProperty("token", token);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
