package com.ixrenix.quarora.attendance;

import static org.junit.Assert.assertTrue;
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
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.quarora.form.activity.AttenceInnerActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/** The attendance page: its period loads, the position is located within range, a sign-in on the inner screen is uploaded to the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttendanceSignTest {
    private String base;

    @Test
    public void signInReachesTheBackend() throws Exception {
        HttpServer server = backend.Backend.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        call("/api/auth/smscode", null, "{\"mobile\":\"13800000001\"}");
        JsonObject login = call("/api/auth/smslogin", null, "{\"mobile\":\"13800000001\",\"smscode\":\""
                + backend.Backend.of(server).lastSmsCode("13800000001") + "\"}").getAsJsonObject("resp_data");
        String token = call("/api/auth/choosetenant", login.get("token").getAsString(), "{\"accountcode\":\"A100001\",\"tenantcode\":\"T1001\",\"productcode\":\"P1\",\"productversioncode\":\"PV1001\"}")
                .get("resp_data").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TokenStore.INSTANCE.store(token, login.get("tokenexpires").getAsString(), login.get("refreshtoken").getAsString(), "");
        QuaroraServicese.INSTANCE.startup();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        BizHttpAddress.Companion.setBizEndpoint(base);
        JSONObject acc = new JSONObject(call("/api/teapi/rolepermission/account/getaccountinfo", token, "{\"positionid\":\"P100001\"}").get("resp_data").toString());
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
        FormPageActivityEntry.INSTANCE.start(home, "attendance");
        ActivityController<FormPageActivity2> pageCtl = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup();
        FormPageActivity2 page = pageCtl.get();
        waitFor(() -> Screens.texts(page.getWindow().getDecorView()).toString().contains("已进入考勤范围"));
        page.findViewById(R.id.attence_img_sign_up).performClick();
        pageCtl.pause();
        AttenceInnerActivity sign = Robolectric.buildActivity(AttenceInnerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        sign.findViewById(R.id.attence_btn_upload).performClick();
        assertTrue(sign.isFinishing());
        pageCtl.resume();
        waitFor(() -> call("/api/teapi/dy-biz/M_KQ_SIGN/L_KQ_SIGN_LIST", token, "{\"kx_kq_signrecord\":{\"timesegmentid\":\"TS1\",\"signtype\":\"0\"}}")
                .toString().contains("\"latitude\\\":\\\"39.908823\\\""));
        server.stop(0);
    }

    private static <T> T waitFor(Supplier<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = what.get();
            if (got != null && !Boolean.FALSE.equals(got)) return got;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private JsonObject call(String path, String token, String body) {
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
