package com.ixrenix.apaas.engine.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.servicese.QuaroraServicese;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.Position;
import com.ixrenix.apaas.servicese.loginmodule.Tenant;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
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

/** After login the engine opens the user's database and downloads the basic data (languages, resource files and offline tables land on the device); a page's protocol loads and the page goes on and off the page stack; a customer saved from its form shows in the list; an attachment put to the object store comes back through the attachment downloader. */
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

    @Before
    public void loginAndLoad() throws Exception {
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

        JSONObject acc = new JSONObject(post("/api/teapi/rolepermission/account/getaccountinfo", token, "{\"positionid\":\"P100001\"}").get("resp_data").toString());
        UserInfo.Companion.storeCache(Tenant.Companion.fromJSON(new JSONObject(login.getAsJsonArray("tenants").get(0).toString())),
                AccountInfo.Companion.fromJSON(acc), Position.Companion.fromJSON(acc.getJSONArray("positions").getJSONObject(0)));
        LastLoginEntHistory ent = new LastLoginEntHistory();
        ent.setEntName("demo-east");
        ent.setBusiness(base);
        UserInfoDB.saveLastLoginEntInfo(ent);
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        Object[] result = {null, false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { result[0] = e; result[1] = true; }
        });
        for (int i = 0; i < 150 && !(Boolean) result[1]; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        assertNull(result[0]);
        assertEquals(true, result[1]);
    }

    @Test
    public void basicDataDownloaded() throws Exception {
        assertEquals("home", PageNavigation.INSTANCE.getHomeKey());
        assertEquals("customer_list", UIForm.INSTANCE.getPageIndex("customer_list").getPageCode());
        assertEquals("Save", EnginePersistence.enginePersistence.mlTranslator.getTextResourceFromSQL("english", "保存"));
        assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), UserInfo.Companion.getUserUniqueID() + "/resFiles/readme.txt").isFile());
        assertFalse(OfflineData.INSTANCE.execSelectSQL("select name from kx_customer").isEmpty());
    }

    @Test
    public void formPageOnStack() throws Exception {
        Object[] loaded = {null, false};
        UIForm.INSTANCE.loadUiProtocol("customer_form", e -> { loaded[0] = e; loaded[1] = true; return null; });
        for (int i = 0; i < 100 && !(Boolean) loaded[1]; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        assertNull(loaded[0]);
        assertEquals("customer_form", FormPageNavigation.INSTANCE.startAPage("customer_form").getPageBean().getCode());
        assertTrue(FormPageNavigation.INSTANCE.isExistPage("customer_form"));
        FormPageNavigation.INSTANCE.finishPage();
        assertFalse(FormPageNavigation.INSTANCE.isExistPage("customer_form"));
    }

    @Test
    public void formPageActivityOpensAndCloses() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "customer_list");
        FormPageActivity2 page = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && !FormPageNavigation.INSTANCE.isExistPage("customer_list"); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        assertTrue(FormPageNavigation.INSTANCE.isExistPage("customer_list"));
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void customerSavedFromTheFormShowsInTheListAndItsDetail() throws Exception {
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "customer_form");
        FormPageActivity2 form = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) waitFor(() -> find(form.getWindow().getDecorView(), v -> v instanceof android.widget.EditText))).getText().append("Acme Ltd"); // typed
        waitFor(() -> find(form.getWindow().getDecorView(), v -> v instanceof com.ixrenix.apaas.widget.view.FormButton)).performClick();
        waitFor(() -> form.isFinishing() ? true : null);
        FormPageActivityEntry.INSTANCE.start(home, "customer_list");
        FormPageActivity2 list = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> com.ixrenix.smartsfa.Screens.texts(list.getWindow().getDecorView()).contains("Acme Ltd") ? true : null);
        android.view.View row = find(list.getWindow().getDecorView(), v -> v instanceof android.widget.TextView && "Acme Ltd".contentEquals(((android.widget.TextView) v).getText()));
        while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent();
        row.performClick(); // the customer's detail opens with the record the backend gives for its id
        FormPageActivity2 detail = Robolectric.buildActivity(FormPageActivity2.class, waitFor(() -> shadowOf(list).getNextStartedActivity())).setup().get();
        waitFor(() -> com.ixrenix.smartsfa.Screens.texts(detail.getWindow().getDecorView()).contains("Acme Ltd") ? true : null);
    }

    @Test
    public void attachmentStoredAndFetchedBack() throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "att_report.pdf");
        java.nio.file.Files.writeString(file.toPath(), "quarterly report");
        String date = String.valueOf(System.currentTimeMillis());
        com.ixrenix.apaas.servicese.storageservice.OSSStorageService.Companion.uploadFile("storage", date, file.getPath());
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        com.ixrenix.apaas.widget.view.attachment.AttachmentValue value = new com.ixrenix.apaas.widget.view.attachment.AttachmentValue();
        value.url = "att_report.pdf";
        value.storage = "storage";
        value.date = date;
        String[] got = {null};
        com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager.attchmentDownloader.download(Robolectric.buildActivity(Activity.class).setup().get(), value,
                new com.ixrenix.apaas.widget.view.attachment.AttachmentDownloadCallback() {
                    public void onSuccess() { got[0] = "ok"; }
                    public void onFailed(String msg) { got[0] = msg; }
                });
        assertEquals("ok", waitFor(() -> got[0]));
        assertTrue(com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager.attchmentDownloader.checkExist(value));
    }

    private static android.view.View find(android.view.View v, java.util.function.Predicate<android.view.View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    private static <T> T waitFor(java.util.function.Supplier<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = what.get();
            if (got != null) return got;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private String sms() throws Exception {
        post("/api/auth/smscode", null, "{\"mobile\":\"13800000001\"}");
        return backend.Backend.of(server).lastSmsCode("13800000001");
    }
}
