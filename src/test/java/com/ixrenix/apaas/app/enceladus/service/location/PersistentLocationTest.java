package com.ixrenix.apaas.app.enceladus.service.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean;
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint;
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.Position;
import com.ixrenix.apaas.servicese.loginmodule.Tenant;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.ApplicationContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The persistent-location alarm: each broadcast takes a fix and stores it as the signed-in user's point. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentLocationTest {
    @Test
    public void aBroadcastStoresTheFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HttpServer server = backend.Backend.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        call(base, "/api/auth/smscode", null, "{\"mobile\":\"13800000001\"}");
        JsonObject login = call(base, "/api/auth/smslogin", null, "{\"mobile\":\"13800000001\",\"smscode\":\""
                + backend.Backend.of(server).lastSmsCode("13800000001") + "\"}").getAsJsonObject("resp_data");
        String token = call(base, "/api/auth/choosetenant", login.get("token").getAsString(),
                "{\"accountcode\":\"9100001\",\"tenantcode\":\"T1001\",\"productcode\":\"P1\",\"productversioncode\":\"PV1001\"}").get("resp_data").getAsString();
        JSONObject acc = new JSONObject(call(base, "/api/teapi/rolepermission/account/getaccountinfo", token,
                "{\"positionid\":\"P100001\"}").get("resp_data").toString());
        server.stop(0);
        Tenant tenant = Tenant.Companion.fromJSON(new JSONObject(login.getAsJsonArray("tenants").get(0).toString()));
        Position position = Position.Companion.fromJSON(acc.getJSONArray("positions").getJSONObject(0));
        AccountInfo account = AccountInfo.Companion.fromJSON(acc);
        UserInfoDB.saveLastLoginInfo("", "13800000001", "demo-east", 1, new Tenant[]{tenant}, new Position[]{position}, account, tenant, tenant.getProductVersions()[0], position);
        LocationConfigBean config = new LocationConfigBean(null, account.getMbCode(), System.currentTimeMillis(), "3", "00:00", "23:59", "9.1");
        PersistentLocRepository.INSTANCE.addUserConfig(config);

        new TaskPersistentLocReceiver().onReceive(app, new Intent());
        List<PersistentLocPoint> points = PersistentLocRepository.INSTANCE.getLocPoints(account.getMbCode());
        for (int i = 0; i < 100 && points.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            points = PersistentLocRepository.INSTANCE.getLocPoints(account.getMbCode());
        }
        assertEquals(39.908823, points.get(0).getLatitude(), 1e-6);
    }

    private static JsonObject call(String base, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
