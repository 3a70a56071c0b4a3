package com.ixrenix.apaas.android.visitflow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.android.visitflow.activity.VisitFormPageActivity;
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel;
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
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

/** A store visit: started from a store (VisitWork.startVisit), its steps come from the visit service, the first step's form is submitted and its record is on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreVisitTest {
    private String base;

    @Test
    public void startVisitAndSubmitTheFirstStep() throws Exception {
        HttpServer server = backend.Backend.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        call("/api/auth/smscode", null, "{\"mobile\":\"13800000001\"}");
        JsonObject login = call("/api/auth/smslogin", null, "{\"mobile\":\"13800000001\",\"smscode\":\""
                + backend.Backend.of(server).lastSmsCode("13800000001") + "\"}").getAsJsonObject("resp_data");
        String token = call("/api/auth/choosetenant", login.get("token").getAsString(), "{\"accountcode\":\"A100001\",\"tenantcode\":\"T1001\",\"productcode\":\"P1\",\"productversioncode\":\"PV1001\"}")
                .get("resp_data").getAsString();
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        TokenStore.INSTANCE.store(token, login.get("tokenexpires").getAsString(), login.get("refreshtoken").getAsString(), "");
        QuaroraServicese.INSTANCE.startup();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        BizHttpAddress.Companion.setBizEndpoint(base);
        JSONObject acc = new JSONObject(call("/api/teapi/rolepermission/account/getaccountinfo", token, "{\"positionid\":\"P100001\"}").get("resp_data").toString());
        Tenant tenant = Tenant.Companion.fromJSON(new JSONObject(login.getAsJsonArray("tenants").get(0).toString()));
        AccountInfo account = AccountInfo.Companion.fromJSON(acc);
        Position position = Position.Companion.fromJSON(acc.getJSONArray("positions").getJSONObject(0));
        UserInfo.Companion.storeCache(tenant, account, position);
        UserInfoDB.saveLastLoginInfo("", "13800000001", "demo-east", 1, new Tenant[]{tenant}, new Position[]{position}, account, tenant, tenant.getProductVersions()[0], position);
        FlyEye.INSTANCE.setAccountProbe(new APaaSAccountProbe("demo-east", "", "", "", "", "", "", ""));
        LastLoginEntHistory ent = new LastLoginEntHistory();
        ent.setEntName("demo-east");
        ent.setBusiness(base);
        ent.setEntraw(new String(new URL(base + "/multiplatconfig/env/demo-east").openStream().readAllBytes(), StandardCharsets.UTF_8));
        UserInfoDB.saveLastLoginEntInfo(ent);
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        EnginePersistence.register(SpuCoreControll.INSTANCE.initModuleProtocolManager(UserInfo.Companion.getUserUniqueID()));
        boolean[] loaded = {false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { loaded[0] = true; }
        });
        waitFor(() -> loaded[0]);
        VisitflowRegister.INSTANCE.register();

        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        VisitQuick.Companion.startVisit(store, Map.of("id", "C1", "customertype", "905324680615956480", "storename", "Store One"), null);
        VisitWorkStepModel[] steps = waitFor(() -> VisitWorkNavigation.INSTANCE.getVisitWorkStepModels());
        assertEquals("Shelf check", steps[1].getStepName());
        // the step list's click on its first step
        VisitWorkNavigation.INSTANCE.gotoFirstStep(store, steps[0]);
        Intent first = waitFor(() -> shadowOf(store).getNextStartedActivity());
        VisitFormPageActivity form = Robolectric.buildActivity(VisitFormPageActivity.class, first).setup().get();
        EditText remark = waitFor(() -> edit(form.findViewById(R.id.paasform)));
        remark.setText("shelves full");
        form.findViewById(R.id.button_submit).performClick();
        waitFor(() -> call("/api/customervisit/v1.0/visitworkexecute/getVisitWorkStatus", token,
                "{\"workid\":\"W9001\",\"customerid\":\"C1\"}").toString().contains("\"stepid\":\"S901\"") ? true : null);
        server.stop(0);
    }

    private static EditText edit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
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
