package com.ixrenix.smart;

import android.content.Intent;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.widget.filedisplay.FileDisplayActivity;
import java.text.SimpleDateFormat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.vm.VMService;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smart.widget.spu.SPUNativeRegister;
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** An H5 module page ("spuform") calling the native side through its bridge: a nav-bar button, a module file opened, a served page opened, the user's token (refreshed when it is near its end), an image saved to the album, the back key handed to the page, told when it shows again, a web page opened in a page of its own, the page closed, two pages back at once, a served page's event called, a text read aloud and the reading stopped, the page's work completed, its log kept, a module's permission and the user's function codes asked on the sync bridge, the server's time, the phone's position (a new fix and the one held) and whether it cheats on it, a mini program launched, the user kicked out by a page's 401 response, a code scanned for the page, photos picked from the album for it, a text shared to WeChat, the phone's device info read at once, a route planned in a map app, the file input filled from the album, the token refreshed on the app's return, whether the phone is online, an alert shown and confirmed, the site allowed the position, the device's info and the token (without the user's session on another site, or in a view made without an address before a page is opened). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5NativeCallsTest {
    private SignedIn served;
    private org.robolectric.android.controller.ActivityController<SProductFormActivity> shown;
    private SProductFormActivity page;
    private ShadowWebView web;

    private void open() throws Exception {
        served = new SignedIn();
        VMService.INSTANCE.startup();
        SPUNativeRegister.register();
        SpuCoreControll.INSTANCE.initModuleProtocolManager("u1");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("H5URL", "file:///android_asset/file_not_found.html");
        params.putString("title", "门店拜访");
        NativeActivityEntry.INSTANCE.start(home, "native:spuform", params);
        shown = Robolectric.buildActivity(SProductFormActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        page = shown.get();
        web = shadowOf(Screens.find(page.getWindow().getDecorView(), android.webkit.WebView.class));
    }

    private String call(String handler, String data, String id) throws Exception {
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector,
                "{\"handlerName\":\"" + handler + "\",\"jsResponseID\":\"" + id + "\",\"data\":" + data + "}");
        return SignedIn.waitFor(() -> { String s = web.getLastEvaluatedJavascript(); return s != null && s.contains(id) ? s : null; });
    }

    @After
    public void stop() {
        System.clearProperty("backend.tokenSeconds");
        served.server.stop(0);
    }

    /** The token that login gave ends within the five minutes: the page gets a new one, refreshed on the server. */
    @Test
    public void tokenRefreshedForThePage() throws Exception {
        System.setProperty("backend.tokenSeconds", "120");
        open();
        String old = TokenStore.INSTANCE.getToken();
        String answer = call("getToken", "null", "js_token");
        String fresh = TokenStore.INSTANCE.getToken();
        assertNotEquals(old, fresh);
        assertTrue(answer, answer.contains(fresh));
    }

    /** A picture of the page is saved to the phone's album. */
    @Test
    public void imageSavedToTheAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows them
        open();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3};
        String answer = call("saveImage", "\"{\\\"params\\\":\\\"data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg) + "\\\"}\"", "js_img");
        assertTrue(answer, answer.contains("\"res\":true"));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), com.ixrenix.apaas.utils.PathConstant.Root).listFiles();
        assertArrayEquals(jpeg, Files.readAllBytes(saved[0].toPath()));
    }

    /** The page takes the back key over: a press hands the page its return action and leaves it open. */
    @Test
    public void backKeyHandedToThePage() throws Exception {
        open();
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"setNavigationBarReturnButton\",\"jsResponseID\":\"js_ret\",\"data\":null}");
        SignedIn.pump();
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(web.getLastEvaluatedJavascript(), SignedIn.waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("controlNativeReturnAction")) && !page.isFinishing());
    }

    /** The page asks to hear when it shows again: back from another screen, it is told. */
    @Test
    public void pageToldWhenShownAgain() throws Exception {
        open();
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"setViewAppearAction\",\"jsResponseID\":\"js_appear\",\"data\":null}");
        SignedIn.pump();
        shown.pause().stop().restart().start().resume();
        assertTrue(web.getLastEvaluatedJavascript(), SignedIn.waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("controlViewAppearAction") ? true : null));
    }

    /** A web page opened from the module in a page of its own. */
    @Test
    public void webPageOpenedInANewPage() throws Exception {
        open();
        SProductFormActivity help = opened(page, web);
        ShadowWebView helpWeb = shadowOf(Screens.find(help.getWindow().getDecorView(), android.webkit.WebView.class));
        assertTrue(helpWeb.getLastLoadedUrl(), SignedIn.waitFor(() -> String.valueOf(helpWeb.getLastLoadedUrl()).equals(served.base + "/h5/help.html") ? true : null));
        assertTrue(SignedIn.texts(help).toString(), SignedIn.texts(help).contains("帮助"));
    }

    /** From the third of three module pages, the page goes back two pages at once: it and the second close, the first stays. */
    @Test
    public void backTwoPagesAtOnce() throws Exception {
        open();
        SProductFormActivity second = opened(page, web), third = opened(second, shadowOf(Screens.find(second.getWindow().getDecorView(), android.webkit.WebView.class)));
        Object injector = shadowOf(Screens.find(third.getWindow().getDecorView(), android.webkit.WebView.class)).getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"returnToPageCount\",\"jsResponseID\":\"js_back\",\"data\":2}");
        SignedIn.pump();
        assertTrue(third.isFinishing() && second.isFinishing() && !page.isFinishing());
    }

    private SProductFormActivity opened(SProductFormActivity from, ShadowWebView fromWeb) throws Exception {
        Object injector = fromWeb.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"showingWebviewPage\",\"jsResponseID\":\"js_web\",\"data\":"
                + "\"{\\\"params\\\":{\\\"pageurl\\\":\\\"" + served.base + "/h5/help.html\\\",\\\"title\\\":\\\"帮助\\\"}}\"}");
        return Robolectric.buildActivity(SProductFormActivity.class, SignedIn.waitFor(() -> shadowOf(from).getNextStartedActivity())).setup().get();
    }

    /** The module calls an event of a served page that is open behind it: the page runs its interface handler with the module's values. */
    @Test
    public void servedPageEventCalled() throws Exception {
        open();
        served.loadBasicData();
        Activity form = served.openPage("engine9_actions").get();
        SignedIn.waitFor(form, "Harbor Foods");
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"callPageEvent\",\"jsResponseID\":\"js_event\",\"data\":"
                + "\"{\\\"params\\\":{\\\"key\\\":\\\"engine9.echo\\\",\\\"p\\\":{\\\"word\\\":\\\"H5\\\"}}}\"}");
        assertTrue(SignedIn.texts(form).toString(), SignedIn.waitFor(form, "{word=H5}"));
    }

    /** The module has a text read aloud by the phone's speech engine and hears when it is done. */
    @Test
    public void textReadAloud() throws Exception {
        open();
        java.lang.reflect.Field f = com.ixrenix.smart.engine.web.utils.SystemTTS.class.getDeclaredField("textToSpeech");
        f.setAccessible(true);
        org.robolectric.shadows.ShadowTextToSpeech tts = shadowOf((android.speech.tts.TextToSpeech) f.get(com.ixrenix.smart.engine.web.utils.SystemTTS.getInstance(page)));
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.CHINA); // the phone speaks Chinese
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS); // the engine is ready
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"setTextToSpeach\",\"jsResponseID\":\"js_tts\",\"data\":\"{\\\"params\\\":{\\\"content\\\":\\\"欢迎光临\\\"}}\"}");
        assertTrue(tts.getLastSpokenText(), SignedIn.waitFor(() -> "欢迎光临".equals(tts.getLastSpokenText()) ? true : null));
        tts.getUtteranceProgressListener().onDone("1"); // the engine has read it
        assertTrue(SignedIn.waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("js_tts") ? true : null));
    }

    /** The module stops the phone's reading aloud. */
    @Test
    public void readingStopped() throws Exception {
        open();
        java.lang.reflect.Field f = com.ixrenix.smart.engine.web.utils.SystemTTS.class.getDeclaredField("textToSpeech");
        f.setAccessible(true);
        org.robolectric.shadows.ShadowTextToSpeech tts = shadowOf((android.speech.tts.TextToSpeech) f.get(com.ixrenix.smart.engine.web.utils.SystemTTS.getInstance(page)));
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"stopTextToSpeach\",\"jsResponseID\":\"js_stop\",\"data\":null}");
        assertTrue(SignedIn.waitFor(() -> tts.isStopped() ? true : null));
    }

    /** The page asks to close itself. */
    @Test
    public void pageExits() throws Exception {
        open();
        call("exitPage", "null", "js_exit");
        assertTrue(page.isFinishing());
    }

    /** The page's right button appears in the nav bar; a tap hands the page its right-button action. */
    @Test
    public void rightButtonCallsThePage() throws Exception {
        open();
        call("setNavigationBarRightButton", "{\"buttonText\":\"保存\",\"iconName\":\"\"}", "js_btn");
        SignedIn.click(page, "保存");
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("controlNativeRightBtnAction"));
    }

    /** A file of the module is downloaded from object storage, kept under its own name and opened in the document viewer. */
    @Test
    public void moduleFileDownloadedAndOpened() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows them
        open();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "price.txt");
        Files.writeString(file.toPath(), "price list");
        OSSStorageService.Companion.uploadFile("storage", String.valueOf(new SimpleDateFormat("yyyyMMdd").parse("20241218").getTime()), file.getPath());
        file.delete();
        String answer = call("openFile", "{\"fileName\":\"价目表.txt\",\"fileType\":\"txt\",\"fileSize\":\"10\",\"fileURL\":\"https://files.example/h5/20241218/storage/price.txt\"}", "js_file");
        assertTrue(answer, answer.contains("\"status\":\"1\""));
        Intent opened = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(FileDisplayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("价目表.txt price list", new File(opened.getStringExtra("filePath")).getName() + " " + Files.readString(new File(opened.getStringExtra("filePath")).toPath()));
    }

    /** The page links to a served form page by its page code. */
    @Test
    public void linkToServedPage() throws Exception {
        open();
        served.loadBasicData(); // the pages' index
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"linkToPage\",\"jsResponseID\":\"js_link\",\"data\":"
                + "\"{\\\"params\\\":{\\\"pagecode\\\":\\\"vm_report\\\",\\\"title\\\":\\\"销售报表\\\"}}\"}");
        Intent next = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertTrue(next + " " + next.getExtras(), String.valueOf(next.getExtras()).contains("vm_report"));
    }

    /** The page ends its work: told it is done, the module page closes. */
    @Test
    public void pageCompletesItsWork() throws Exception {
        open();
        String answer = call("operation", "\"{\\\"name\\\":\\\"complete\\\",\\\"params\\\":{}}\"", "js_done");
        assertTrue(answer, answer.contains("\"status\":\"1\"") && page.isFinishing());
    }

    /** A log line of the page is kept in the module log for upload. */
    @Test
    public void pageLogKept() throws Exception {
        open();
        call("sendLog", "{\"event\":\"audit_tap\"}", "js_log");
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "module/flylog.cache");
        SignedIn.waitFor(() -> cache.length() > 0 ? true : null);
        assertTrue(Files.readString(cache.toPath()).contains("audit_tap"));
    }

    /** The page asks, without waiting, whether the user has a module: the tenant's module storeaudit yes, another no. */
    @Test
    public void modulePermissionAskedSync() throws Exception {
        open();
        SpuCoreControll.INSTANCE.initModuleProtocolManager("u1").refreshModuleProtocol(); // the tenant's modules, as the base data download fetches them
        Object sync = web.getJavascriptInterface("SyncBridgeInjector");
        java.lang.reflect.Method ask = sync.getClass().getMethod("nativeRequestSync", String.class);
        String q = "{\"handlerName\":\"checkPermission\",\"data\":\"{\\\"params\\\":{\\\"modulekey\\\":\\\"%s\\\"}}\"}";
        assertEquals("1", ask.invoke(sync, String.format(q, "storeaudit")));
        assertEquals("0", ask.invoke(sync, String.format(q, "payroll")));
    }

    /** The page asks the server's time: it gets the time kept from the last sync with the server (an hour behind the phone here), not the phone's. */
    @Test
    public void serverTimeForThePage() throws Exception {
        open();
        long server = System.currentTimeMillis() - 3_600_000;
        com.ixrenix.apaas.servicese.truetime.TrueTimeService.adjustTime(server); // as the last sync left it
        String answer = call("getServerTime", "null", "js_time");
        assertTrue(answer, Math.abs(Long.parseLong(answer.replaceAll(".*\"data\":\"(\\d+)\".*", "$1")) - server) < 60_000);
    }

    /** The page reads, without waiting, the phone it runs on: its system, the app and the app's terminal id. */
    @Test
    public void deviceInfoReadSync() throws Exception {
        open();
        Object sync = web.getJavascriptInterface("SyncBridgeInjector");
        org.json.JSONObject info = new org.json.JSONObject((String) sync.getClass().getMethod("nativeRequestSync", String.class).invoke(sync, "{\"handlerName\":\"getDeviceInfoSync\",\"data\":null}"));
        assertEquals("Android com.ixrenix.smartsfa " + com.ixrenix.apaas.flylog.utils.IdMaker.INSTANCE.getTerminalId(),
                info.getString("system") + " " + info.getString("appid") + " " + info.getString("terminalid"));
    }

    /** The page asks, without waiting, whether the user holds function codes: all held yes, one missing no, none asked yes. */
    @Test
    public void functionCodesCheckedSync() throws Exception {
        open();
        Object sync = web.getJavascriptInterface("SyncBridgeInjector");
        java.lang.reflect.Method ask = sync.getClass().getMethod("nativeRequestSync", String.class);
        String q = "{\"handlerName\":\"functionCheck\",\"data\":\"{\\\"params\\\":[%s]}\"}";
        assertEquals("1", ask.invoke(sync, String.format(q, "\\\"F_CUSTOMER_LIST\\\",\\\"F_CUSTOMER_NEW\\\"")));
        assertEquals("0", ask.invoke(sync, String.format(q, "\\\"F_CUSTOMER_LIST\\\",\\\"F_PAYROLL\\\"")));
        assertEquals("1", ask.invoke(sync, "{\"handlerName\":\"functionCheck\",\"data\":\"{}\"}")); // no codes asked
    }

    /** The page asks the phone's position: its answer holds the fix (the one the location setting gives), then the call's end follows. */
    @Test
    @Config(shadows = AllScripts.class)
    public void locationForThePage() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,,Shanghai Huangpu").commit();
        open();
        call("getLocation", "null", "js_loc");
        String fix = AllScripts.scripts.stream().filter(js -> js.contains("js_loc")).findFirst().get();
        assertTrue(fix, fix.contains("\"latitude\":31.2304") && fix.contains("\"longitude\":121.4737"));
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("\"status\":\"complete\""));
    }

    /** After a fix, the phone moves; the page asks the position held: it gets the last fix, no new one. */
    @Test
    @Config(shadows = AllScripts.class)
    public void cachedLocationForThePage() throws Exception {
        android.content.SharedPreferences where = RuntimeEnvironment.getApplication().getSharedPreferences("maps_stub", 0);
        where.edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,,Shanghai Huangpu").commit();
        open();
        call("getLocation", "null", "js_fix");
        where.edit().putString("location", "22.5431,114.0579,Guangdong,Shenzhen,Futian,,Shenzhen Futian").commit();
        call("getCacheLocation", "null", "js_cache");
        String held = AllScripts.scripts.stream().filter(js -> js.contains("js_cache")).findFirst().get();
        assertTrue(held, held.contains("\"latitude\":31.2304"));
    }

    /** The page asks whether the phone cheats on its position: it gets the fix (the location setting's) and the verdict normal. */
    @Test
    public void cheatInfoForThePage() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,,Shanghai Huangpu").commit();
        open();
        String answer = call("getCheatInfo", "null", "js_cheat");
        assertTrue(answer, answer.contains("\"latitude\":31.2304") && answer.contains("\"result\":\"normal\"") && answer.contains("\"ismocklocation\":false"));
    }

    /** The page opens a WeChat mini program: WeChat is asked to launch the one the page names. */
    @Test
    public void miniProgramLaunched() throws Exception {
        open();
        java.util.List<com.tencent.mm.opensdk.modelbase.BaseReq> sent = weChat();
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"linkToMiniProgram\",\"jsResponseID\":\"js_mini\",\"data\":"
                + "\"{\\\"params\\\":{\\\"userName\\\":\\\"gh_shop01\\\",\\\"path\\\":\\\"pages/order?id=7\\\"}}\"}");
        com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Req req = (com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals("gh_shop01 pages/order?id=7", req.userName + " " + req.path);
    }

    /** A request of the page is answered 401 (the account signed in elsewhere): the page's response hook shows why; 退出 ends the session on the server and opens login. */
    @Test
    public void kickedOutByThePagesResponse() throws Exception {
        open();
        com.ixrenix.apaas.servicese.BizContext.Companion.setLogined(true); // as the login leaves it
        com.ixrenix.apaas.engine.bizuiengine.action.kickout.LoginNavigatorHolder.INSTANCE.register(new com.ixrenix.apaas.app.AppLoginNavigator()); // as init() registers it
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"xtResponseHook\",\"data\":{\"status\":401,"
                + "\"responseText\":\"{\\\"error_type\\\":\\\"401\\\",\\\"error_code\\\":\\\"账号已在其他设备登录\\\"}\"}}");
        try {
            com.ixrenix.smartsfa.StartApp.dialog("账号已在其他设备登录").getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
            assertEquals(com.ixrenix.apaas.android.login.userlogin2.LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            assertTrue(SignedIn.waitFor(() -> { try { served.post("/api/teapi/rolepermission/account/getaccountinfo", "{}"); return null; } catch (RuntimeException refused) { return true; } }));
        } finally {
            com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager.INSTANCE.performOnInitData(); // the token and time services that the logout stopped, as the next login starts them
        }
    }

    /** The page asks for a code from the camera only: the scanner opens without its album, and the code it reads is handed to the page. */
    @Test
    public void codeScannedForThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows them
        open();
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"scanCode\",\"jsResponseID\":\"js_scan\",\"data\":{\"onlyFromCamera\":true}}");
        Intent scanner = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals("HwScannerCaptureActivity 1", scanner.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + scanner.getStringExtra("forbidAlbumScan"));
        com.google.zxing.extra.ScanCaptureResult.getDelegate().handleScanResult("6901234567892"); // as the scanner hands on what its camera decoded
        com.google.zxing.extra.ScanCaptureResult.getDelegate().onScanComplete(); // the scanner closes, as after a single scan
        com.google.zxing.extra.ScanCaptureResult.cleanDelegate();
        assertTrue(web.getLastEvaluatedJavascript(), SignedIn.waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("js_scan") ? true : null)
                && web.getLastEvaluatedJavascript().contains("\"result\":[\"6901234567892\"]"));
    }

    /** The page asks for photos from the album: the two picked are handed to the page, each as its image data. */
    @Test
    @Config(shadows = AllScripts.class)
    public void albumPhotosForThePage() throws Exception {
        SignedIn.camera();
        open();
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"getPhoto\",\"jsResponseID\":\"js_photo\",\"data\":{\"source\":\"1\",\"maxnumber\":\"3\"}}");
        SignedIn.pickFromAlbum(page, 2, 0, 1);
        String answer = SignedIn.waitFor(() -> AllScripts.scripts.stream().filter(js -> js.contains("js_photo") && js.contains("\"result\"")).findFirst().orElse(null));
        assertEquals(answer.substring(0, 300), 2, answer.split("\"file\":\"data:image/").length - 1);
    }

    /** The page shares a text to a WeChat chat: WeChat is asked to send it. */
    @Test
    public void textSharedToWeChat() throws Exception {
        open();
        java.util.List<com.tencent.mm.opensdk.modelbase.BaseReq> sent = weChat();
        Object injector = web.getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"shareWXMessage\",\"jsResponseID\":\"js_share\",\"data\":"
                + "\"{\\\"params\\\":{\\\"type\\\":\\\"1\\\",\\\"sence\\\":\\\"0\\\",\\\"text\\\":\\\"本月陈列达标\\\"}}\"}");
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = (com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals("本月陈列达标 " + com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession,
                ((com.tencent.mm.opensdk.modelmsg.WXTextObject) req.message.mediaObject).text + " " + req.scene);
    }

    /** The page asks for a route to a store: the map apps on the phone are offered, and the one chosen plans the route. */
    @Test
    public void routeToAStoreInAMapApp() throws Exception {
        open();
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap"; // AMap is installed
        shadowOf(page.getPackageManager()).installPackage(amap);
        call("navigationToMap", "\"{\\\"params\\\":{\\\"latitude\\\":\\\"31.23\\\",\\\"longitude\\\":\\\"121.47\\\",\\\"address\\\":\\\"Huangpu\\\"}}\"", "js_map");
        com.afollestad.materialdialogs.MaterialDialog maps = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        maps.onItemSelected(maps, maps.getView(), 0, "高德地图", false);
        String route = shadowOf(page).getNextStartedActivity().getDataString();
        assertTrue(route, route.startsWith("amapuri://route/plan?dlat=31.23&dlon=121.47&dname=Huangpu"));
    }

    /** The page's file input: the sheet offers camera and album, and the two photos picked in the album fill the input. */
    @Test
    public void fileInputFilledFromTheAlbum() throws Exception {
        SignedIn.camera();
        open();
        java.util.List<android.net.Uri> got = new java.util.ArrayList<>();
        Screens.find(page.getWindow().getDecorView(), com.tencent.smtt.sdk.WebView.class).getWebChromeClient().onShowFileChooser(null, uris -> got.addAll(java.util.Arrays.asList(uris)), null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.ixrenix.smart.engine.web.R.id.light_form_dialog_album).performClick();
        SignedIn.pickFromAlbum(page, 2, 0, 1);
        assertEquals(2, SignedIn.waitFor(() -> got.isEmpty() ? null : got).size());
    }

    /** The app comes back to the foreground: the page shown is told to refresh its token. */
    @Test
    public void pageToldToRefreshItsTokenOnReturn() throws Exception {
        open();
        com.ixrenix.apaas.utils.GlobalObservable.INSTANCE.postUpdate("onForeground", null);
        assertTrue(web.getLastEvaluatedJavascript(), SignedIn.waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("controlNativeEnterForegroundAction") ? true : null));
    }

    /** The page asks whether the phone is online: it is, and the page hears so. */
    @Test
    public void networkStatusForThePage() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET); // the phone's network reaches the internet
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        open();
        String answer = call("getNetworkStatus", "null", "js_net");
        assertTrue(answer, answer.contains("\"networkStatus\":\"true\""));
    }

    /** The page shows an alert: its message shows in a dialog, whose OK lets the page go on. */
    @Test
    public void alertShownAndConfirmed() throws Exception {
        open();
        boolean[] confirmed = {false};
        Screens.find(page.getWindow().getDecorView(), com.tencent.smtt.sdk.WebView.class).getWebChromeClient().onJsAlert(null, null, "本店今日已拜访", new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void confirm() { confirmed[0] = true; }
            public void cancel() { }
        });
        com.afollestad.materialdialogs.MaterialDialog alert = SignedIn.waitFor(() -> (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals("本店今日已拜访", alert.getContentView().getText().toString());
        alert.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertTrue(confirmed[0]);
    }

    /** The page's site asks for the phone's position: the user is asked, and allowing it lets the site have it. */
    @Test
    public void siteAllowedThePosition() throws Exception {
        open();
        String[] allowed = {null};
        Screens.find(page.getWindow().getDecorView(), com.tencent.smtt.sdk.WebView.class).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("https://shop.example", (origin, allow, retain) -> allowed[0] = origin + " " + allow);
        com.afollestad.materialdialogs.MaterialDialog ask = SignedIn.waitFor(() -> (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals("https://shop.example 请求获取您的位置信息", ask.getContentView().getText().toString());
        ask.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertEquals("https://shop.example true", allowed[0]);
    }

    /** The page asks for the device's info: it hears the system and the user's token. */
    @Test
    public void deviceInfoForThePage() throws Exception {
        open();
        String answer = call("getDeviceInfo", "null", "js_dev");
        assertTrue(answer, answer.contains("\"systemVersion\":\"Android ") && answer.contains("\"token\":\"" + TokenStore.INSTANCE.getToken() + "\""));
    }

    /** A link of the page followed to another site: the device info and the token asked there come without the user's session. */
    @Test
    public void anotherSiteGetsNoSession() throws Exception {
        open();
        Screens.find(page.getWindow().getDecorView(), android.webkit.WebView.class).loadUrl("http://other.example/page");
        String answer = call("getDeviceInfo", "null", "js_dev");
        assertTrue(answer, answer.contains("\"systemVersion\":\"Android "));
        assertFalse(answer, answer.contains(TokenStore.INSTANCE.getToken()));
        answer = call("getToken", "null", "js_token");
        assertTrue(answer, answer.contains("js_token"));
        assertFalse(answer, answer.contains(TokenStore.INSTANCE.getToken()));
    }

    /** A module's web view made without an address: it is built, and before a page is opened its device info comes without the user's session. */
    @Test
    public void viewWithoutAnAddressHasNoSession() throws Exception {
        open();
        com.ixrenix.smart.engine.web.view.DomainWebView view = new com.ixrenix.smart.engine.web.view.DomainWebView(page, null, "g", null);
        web = shadowOf(Screens.find(view, android.webkit.WebView.class));
        String answer = call("getDeviceInfo", "null", "js_dev");
        assertTrue(answer, answer.contains("\"systemVersion\":\"Android "));
        assertFalse(answer, answer.contains(TokenStore.INSTANCE.getToken()));
        view.release();
    }

    /** WeChat, as a device would have it: the requests sent to it. */
    private static java.util.List<com.tencent.mm.opensdk.modelbase.BaseReq> weChat() {
        java.util.List<com.tencent.mm.opensdk.modelbase.BaseReq> sent = new java.util.ArrayList<>();
        com.ixrenix.apaas.vm.WXShareManagerUtil.getInstance().api = new com.tencent.mm.opensdk.openapi.IWXAPI() {
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(com.tencent.mm.opensdk.modelbase.BaseReq req) { return sent.add(req); }
        };
        return sent;
    }

    /** The web view keeping every script that the page is handed (Robolectric's keeps the last only). */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class AllScripts extends ShadowWebView {
        static final java.util.List<String> scripts = new java.util.concurrent.CopyOnWriteArrayList<>();

        @org.robolectric.annotation.Implementation
        @Override
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }
}
