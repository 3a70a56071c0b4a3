package com.ixrenix.apaas.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.js.logicexpression.LogicalValuate;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.apaas.service.message.MessageUnReadCenter;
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
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.sun.net.httpserver.HttpServer;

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

/** After login the base data's last step registers the user's function permissions for logic expressions, starts the send queue (a task queued while online reaches the server) and fetches the messages into the local store; the unread count is told, reading one clears it and tells the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginInitDataTest {
    private String base;

    @Test
    public void permissionsSendQueueAndMessagesAfterLogin() throws Exception {
        HttpServer server = backend.Backend.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        call("/api/auth/smscode", null, "{\"mobile\":\"13800000001\"}");
        JsonObject login = call("/api/auth/smslogin", null, "{\"mobile\":\"13800000001\",\"smscode\":\""
                + backend.Backend.of(server).lastSmsCode("13800000001") + "\"}").getAsJsonObject("resp_data");
        String token = call("/api/auth/choosetenant", login.get("token").getAsString(), "{\"accountcode\":\"A100001\",\"tenantcode\":\"T1001\",\"productcode\":\"P1\",\"productversioncode\":\"PV1001\"}")
                .get("resp_data").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        TokenStore.INSTANCE.store(token, login.get("tokenexpires").getAsString(), login.get("refreshtoken").getAsString(), "");
        FlyEye.INSTANCE.setAccountProbe(new APaaSAccountProbe("demo-east", "", "", "", "", "", "", ""));
        QuaroraServicese.INSTANCE.startup();
        QuaroraEngine.INSTANCE.startup();
        BizHttpAddress.Companion.setBizEndpoint(base);
        JSONObject acc = new JSONObject(call("/api/teapi/rolepermission/account/getaccountinfo", token, "{\"positionid\":\"P100001\"}").get("resp_data").toString());
        Tenant tenant = Tenant.Companion.fromJSON(new JSONObject(login.getAsJsonArray("tenants").get(0).toString()));
        AccountInfo account = AccountInfo.Companion.fromJSON(acc);
        Position position = Position.Companion.fromJSON(acc.getJSONArray("positions").getJSONObject(0));
        UserInfo.Companion.storeCache(tenant, account, position);
        UserInfoDB.saveLastLoginInfo("", "13800000001", "demo-east", 1, new Tenant[]{tenant}, new Position[]{position}, account, tenant, tenant.getProductVersions()[0], position);
        com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory ent = new com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory();
        ent.setEntName("demo-east");
        ent.setBusiness(base);
        UserInfoDB.saveLastLoginEntInfo(ent);
        int[] unread = {-1};
        MessageUnReadCenter.INSTANCE.addObserver("test", new String[]{"1"}, r -> { unread[0] = r.getUnreadCount(); return kotlin.Unit.INSTANCE; });
        ServiceLifecycleManager.INSTANCE.performOnUserLogin();
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { }
        });
        for (int i = 0; i < 150 && unread[0] != 1; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        assertEquals(1, unread[0]);
        assertEquals("true", LogicalValuate.evaluateCheckPermissionOfFunction("F_CUSTOMER_NEW"));
        assertEquals("false", LogicalValuate.evaluateCheckPermissionOfFunction("F_ORDER_NEW"));
        List<com.ixrenix.apaas.service.message.model.MessageBean> got = MessageService.Msg.INSTANCE.findMessageByType(new java.util.ArrayList<>(List.of("1")), 0);
        assertEquals("Welcome", got.get(0).getTitle());

        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class); // online
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        com.ixrenix.apaas.service.sendqueue.SendQueueService.INSTANCE.addTask("新客户", "M_CUSTOMER", "L_CUSTOMER_SAVE",
                java.util.Collections.singletonMap("kx_customer", java.util.Collections.singletonMap("name", "Online Co")), java.util.Collections.emptyList());
        for (int i = 0; i < 50 && !call("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", token, "{\"kx_customer\":{\"name\":\"Online Co\"}}").toString().contains("Online Co"); i++) Thread.sleep(200);
        assertTrue(call("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", token, "{\"kx_customer\":{\"name\":\"Online Co\"}}").toString().contains("Online Co"));

        MessageService.Msg.INSTANCE.cancelUnreadMessage(List.of("M100001"));
        for (int i = 0; i < 50 && unread[0] != 0; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        assertEquals(0, unread[0]);
        for (int i = 0; i < 50 && !call("/api/teapi/message/mo/getMsgTicket", token, "{}").toString().contains("\"isread\":1"); i++) Thread.sleep(100);
        assertTrue(call("/api/teapi/message/mo/getMsgTicket", token, "{}").toString().contains("\"isread\":1"));
        server.stop(0);
    }

    private JsonObject call(String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
