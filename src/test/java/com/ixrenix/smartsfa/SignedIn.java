package com.ixrenix.smartsfa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory;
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
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.quarora.NativeRegister;
import com.sun.net.httpserver.HttpServer;

import net.dalrezo.aidetect.XwAiSdk;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/** Test helper: alice (or another account) signed in on the stand-in backend as the login screen leaves her (token, user info), the basic data, served pages; screen reading and clicks. */
public final class SignedIn {
    public final HttpServer server;
    public final String base;
    public String token;

    public SignedIn() throws Exception {
        this("demo-east", "13800000001", "9100001", "T1001", "PV1001", "P100001");
    }

    /** The account of the mobile signed in to the enterprise's tenant in the product version and position given. */
    public SignedIn(String enterprise, String mobile, String accountcode, String tenantcode, String productversion, String positionid) throws Exception {
        ApplicationContext.Companion.setContext(RuntimeEnvironment.getApplication());
        freshFileRoots();
        server = backend.Backend.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        post("/api/auth/smscode", "{\"mobile\":\"" + mobile + "\"}");
        JsonObject login = post("/api/auth/smslogin", "{\"mobile\":\"" + mobile + "\",\"smscode\":\""
                + backend.Backend.of(server).lastSmsCode(mobile) + "\"}").getAsJsonObject("resp_data");
        token = login.get("token").getAsString();
        token = post("/api/auth/choosetenant", "{\"accountcode\":\"" + accountcode + "\",\"tenantcode\":\"" + tenantcode + "\",\"productcode\":\"P1\",\"productversioncode\":\"" + productversion + "\"}")
                .get("resp_data").getAsString();
        TokenStore.INSTANCE.store(token, login.get("tokenexpires").getAsString(), login.get("refreshtoken").getAsString(), "");
        BizHttpAddress.Companion.setBizEndpoint(base);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4"); // a device has one
        LastLoginEntHistory ent = new LastLoginEntHistory(); // as the enterprise lookup saves it, its log server's address too
        ent.setEntName(enterprise);
        ent.setBusiness(base);
        ent.setEntraw(new String(new URL(base + "/multiplatconfig/env/" + enterprise).openStream().readAllBytes(), StandardCharsets.UTF_8));
        ent.setFlyeye(new JSONObject(ent.getEntraw()).getJSONArray("resp_data").getJSONObject(0).getString("flyeye"));
        UserInfoDB.saveLastLoginEntInfo(ent);
        FlyEye.INSTANCE.init(RuntimeEnvironment.getApplication());
        FlyEye.INSTANCE.setAccountProbe(new APaaSAccountProbe(enterprise, "", "", "", "", "", "", ""));
        QuaroraServicese.INSTANCE.startup();
        JSONObject acc = new JSONObject(post("/api/teapi/rolepermission/account/getaccountinfo", "{\"positionid\":\"" + positionid + "\"}").get("resp_data").toString());
        Tenant tenant = Tenant.Companion.fromJSON(new JSONObject(login.getAsJsonArray("tenants").get(0).toString()));
        AccountInfo account = AccountInfo.Companion.fromJSON(acc);
        Position position = Position.Companion.fromJSON(acc.getJSONArray("positions").getJSONObject(0));
        UserInfo.Companion.storeCache(tenant, account, position);
        UserInfoDB.saveLastLoginInfo("", mobile, enterprise, 1, new Tenant[]{tenant}, new Position[]{position}, account, tenant, tenant.getProductVersions()[0], position);
    }

    /** The user's database opened and the basic data downloaded, as after the login screen; the download's error, or null. */
    public Exception loadBasicData() throws Exception {
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        Exception[] error = {null};
        boolean[] done = {false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { error[0] = e; done[0] = true; }
        });
        for (int i = 0; i < 450 && !done[0]; i++) pump(); // up to 45 s: CI's 2-core machine is slow late in the full run
        if (!done[0]) throw new AssertionError("basic data not downloaded");
        return error[0];
    }

    /** Signed in with the default actions and the view models' services started and the basic data downloaded, as the approval screens want. */
    public static SignedIn withBasicData() throws Exception {
        SignedIn session = new SignedIn();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        session.loadBasicData();
        return session;
    }

    /** A served form page opened from an activity as the app opens it, its controls and actions registered. */
    public ActivityController<FormPageActivity2> openPage(String pagecode) {
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt.registerDefaultAction();
        NativeRegister.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, pagecode);
        return Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static void freshFileRoots() {
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache"); // file providers' roots, kept from an earlier test's folders
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The camera screens' device as a phone gives it: camera, storage and location granted, an accelerometer, the app's folders (the file providers' roots this test's). */
    public static void camera() {
        freshFileRoots();
        android.app.Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE))
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        com.ixrenix.apaas.utils.PathConstant.init(app);
    }

    /** The AI SDK started as the app starts it (alice's key, no offline queue) against the AI server at url, its refusal awaited (no AI server here grants the tenant), unless url is null (started as the app starts it); the AI controls registered; the control of json on a page, its first cell tapped; the page. */
    public static NavigationActivity aiControl(String url, String json) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        camera();
        if (url != null) XwAiSdk.getInstance().init(new net.dalrezo.aidetect.Config.Builder(app).account("alice").accessKey("AK-alice").url(url)
                .isUseUpdateJs(true).isUseOfflineQueue(false).imgPath(app.getCacheDir().getPath()).build());
        waitFor(() -> XwAiSdk.getInstance().checkInit().isEmpty() ? null : true);
        com.ixrenix.quarora.AINativeRegister.register();
        FormViewModel vm = ViewModelFactory.INSTANCE.makeViewModel(ViewBean.createBean(JsonParser.parseString(json).getAsJsonObject(), null));
        NavigationActivity page = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        page.setContentView(vm.getView(page));
        GridView grid = Screens.find(page.getWindow().getDecorView(), GridView.class);
        shadowOf(grid).populateItems();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        grid.getChildAt(0).performClick();
        return page;
    }

    /** The device's media store: photos 1.jpg … n.jpg of the cache folder in the camera album, newest first. */
    public static class Media extends ContentProvider {
        static int count;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            for (int i = count; i > 0; i--) c.addRow(new Object[]{i + ".jpg", getContext().getCacheDir() + "/" + i + ".jpg", 0, i, "7", "Camera"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The album picker that `from` just opened, on a device with n photos: the album opened, the photos at the positions chosen, handed back. */
    public static void pickFromAlbum(Activity from, int n, int... chosen) throws Exception {
        for (int i = 1; i <= n; i++) ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(from.getCacheDir(), i + ".jpg"));
        Media.count = n;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Media.class, "media");
        Activity index = start(shadowOf(from).getNextStartedActivity());
        GridView albums = index.findViewById(R.id.album_index_gridview);
        shadowOf(albums).populateItems();
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Intent open = shadowOf(index).getNextStartedActivityForResult().intent;
        Activity choice = start(open);
        GridView photos = choice.findViewById(R.id.album_choice_gridview);
        shadowOf(photos).populateItems();
        for (int i : chosen) photos.getChildAt(i).findViewById(R.id.item_albumselected_cblayout).performClick();
        choice.findViewById(R.id.album_choice_submit).performClick();
        shadowOf(index).receiveResult(open, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
    }

    /** Home opened and the engine service that it starts run with the tasks that home added: the alarms that they set. */
    public static ShadowAlarmManager homeTaskAlarms() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Robolectric.buildActivity(com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity.class).setup();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(com.ixrenix.apaas.engine.service.EngineTaskService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    public JsonObject post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) c.setRequestProperty("token", token);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            String now = TokenStore.INSTANCE.getToken(); // a token refresh still running from an earlier test replaced alice's token
            if (now.isEmpty() || now.equals(token)) throw new RuntimeException(e);
            token = now;
            return post(path, body);
        }
    }

    public static List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    public static void pump() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Waits (up to 8 s: a loaded machine answers late) until the screen shows the text. */
    public static boolean waitFor(Activity a, String text) throws Exception {
        for (int i = 0; i < 80; i++) {
            pump();
            if (String.valueOf(texts(a)).contains(text)) return true;
        }
        return false;
    }

    /** Waits (up to 30 s: a 2-core CI machine late in the full run is slow, the main looper's clock going on as the time passes) until what is non-null and not false. */
    public static <T> T waitFor(Supplier<T> what) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T got = what.get();
            if (got != null && !Boolean.FALSE.equals(got)) return got;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Clicks the shown view with the text (or the first parent that takes clicks, as a tap does). */
    public static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Clicks the shown view with the text under root. */
    public static void click(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view with the text under v, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
