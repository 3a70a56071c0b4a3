package com.ixrenix.apaas.widget.ultraweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.extra.ScannerCaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.camerax.CameraActivity;
import com.ixrenix.apaas.utils.SPUtils;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.vm.WXShareManagerUtil;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** The JS bridge calls of a served page's ultra web view, as its web page makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UltraWebBridgeTest {
    SignedIn served;
    FormPageActivity2 page;

    @Before
    public void open() throws Exception {
        served = new SignedIn();
        served.loadBasicData();
        page = served.openPage("widgets8_web").get();
        SignedIn.waitFor(page, "Note");
    }

    @After
    public void close() {
        served.server.stop(0);
    }

    /** Posts a call as the bridge script does and waits for the answer to it. */
    String call(String handler, Object data) throws Exception {
        WebView web = post(handler, data);
        return SignedIn.waitFor(() -> { String s = shadowOf(web).getLastEvaluatedJavascript(); return s != null && s.contains("js_" + handler) ? s : null; });
    }

    WebView post(String handler, Object data) throws Exception {
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        Object injector = shadowOf(web).getJavascriptInterface("BridgeInjector");
        Map<String, Object> message = new HashMap<>(Map.of("handlerName", handler, "jsResponseID", "js_" + handler));
        message.put("data", data);
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, new Gson().toJson(message));
        return web;
    }

    @Test
    public void executeHandlerRunsThePageHandler() throws Exception {
        String answer = call("executeHandler", "{\"handlerName\":\"h_note\",\"params\":{\"note\":\"Shelf full\"}}");
        assertTrue(answer, answer.contains("\"data\":true"));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Shelf full"));
    }

    @Test
    public void pageCacheKeepsWhatTheWebPageSets() throws Exception {
        post("setPageCache", "{\"__CacheKey\":\"visit\",\"__CacheValue\":\"{\\\"shelf\\\":3}\"}");
        String answer = call("getPageCache", "{\"__CacheKey\":\"visit\"}");
        assertTrue(answer, answer.contains("\"data\":{\"shelf\":3}"));
    }

    @Test
    public void getLocationAnswersThePosition() throws Exception {
        page.getSharedPreferences("maps_stub", 0).edit().putString("location", "31.2304,121.4737,Shanghai,Shanghai,Huangpu,Nanjing Rd,Shanghai Huangpu Nanjing Rd").commit();
        shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        String answer = call("getLocation", null);
        assertTrue(answer, answer.contains("\"latitude\":31.2304") && answer.contains("\"regionid\":\"310101\""));
    }

    @Test
    public void getDeviceInfoGivesTheSession() throws Exception {
        String answer = call("getDeviceInfo", null);
        assertTrue(answer, answer.contains("\"token\":\"" + served.token + "\""));
    }

    /** A link of the page followed to another site: the device info there comes without the user's session. */
    @Test
    public void deviceInfoOfAnotherSiteLacksTheSession() throws Exception {
        Screens.find(page.getWindow().getDecorView(), WebView.class).loadUrl("http://other.example/page");
        String answer = call("getDeviceInfo", null);
        assertTrue(answer, answer.contains("\"systemVersion\""));
        assertFalse(answer, answer.contains(served.token));
    }

    @Test
    public void goToUrlOffersTheBrowsers() throws Exception {
        post("goToUrl", "https://shop.example/p/1");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + " https://shop.example/p/1", view.getAction() + " " + view.getDataString());
    }

    @Test
    public void shareWXMessageSharesTheText() throws Exception {
        List<BaseReq> sent = weChat();
        post("shareWXMessage", "{\"params\":{\"type\":\"1\",\"text\":\"Shelf restocked\",\"sence\":\"1\"}}");
        SendMessageToWX.Req req = (SendMessageToWX.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals("Shelf restocked " + SendMessageToWX.Req.WXSceneTimeline, ((WXTextObject) req.message.mediaObject).text + " " + req.scene);
    }

    @Test
    public void linkMiniProgramOpensIt() throws Exception {
        List<BaseReq> sent = weChat();
        post("linkMiniProgram", "{\"params\":{\"userName\":\"gh_shop01\",\"path\":\"pages/order?id=7\",\"miniprogramType\":\"2\"}}");
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) SignedIn.waitFor(() -> sent.isEmpty() ? null : sent.get(0));
        assertEquals("gh_shop01 pages/order?id=7 2", req.userName + " " + req.path + " " + req.miniprogramType);
    }

    /** WeChat, as a device would have it: the requests it is sent. */
    public static List<BaseReq> weChat() {
        List<BaseReq> sent = new ArrayList<>();
        WXShareManagerUtil.getInstance().api = new IWXAPI() {
            public boolean registerApp(String id) { return true; }
            public boolean isWXAppInstalled() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
        };
        return sent;
    }

    @Test
    public void closeWindowClosesThePage() throws Exception {
        post("closeWindow", null);
        SignedIn.waitFor(() -> page.isFinishing());
    }

    @Test
    public void getPhotoAnswersTheShot() throws Exception {
        SignedIn.camera();
        SPUtils.putString(page, "default", "enable_appcamera", "1");
        WebView web = post("getPhoto", Map.of("source", "0", "watermark", "East Mall", "watermarkrequired", "1"));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> camera.findViewById(R.id.capture_btn).isShown());
        camera.findViewById(R.id.capture_btn).performClick();
        String answer = SignedIn.waitFor(() -> { String s = shadowOf(web).getLastEvaluatedJavascript(); return s != null && s.contains("js_getPhoto") ? s : null; });
        assertTrue(answer.substring(0, 400), answer.contains("\"watermark\":\"East Mall\"") && answer.contains("\"file\":\"data:image/jpg;base64,"));
    }

    @Test
    public void getPhotoAnswersTheAlbumPicks() throws Exception {
        SignedIn.camera();
        WebView web = post("getPhoto", Map.of("source", "1", "maxnumber", "3"));
        SignedIn.pickFromAlbum(page, 2, 0, 1);
        String answer = SignedIn.waitFor(() -> { String s = shadowOf(web).getLastEvaluatedJavascript(); return s != null && s.contains("js_getPhoto") ? s : null; });
        assertEquals(2, answer.split("\"filePath\"").length - 1);
    }

    @Test
    public void continuousScanAnswersEachCodeAndTheEnd() throws Exception {
        ScannerCaptureActivity scanner = scanner("scan", "{\"scansource\":[\"camera\"],\"continuous\":true}");
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        show(scanner, "SKU-7");
        SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"data\":{\"result\":\"SKU-7\"}"));
        scanner.onBackPressed(); // the user leaves the continuous scan
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"data\":{\"__scan_end\":true}"));
    }

    @Test
    public void navigationToMapOffersTheMapApps() throws Exception {
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(page.getPackageManager()).installPackage(amap);
        post("navigationToMap", Map.of("latitude", "31.23", "longitude", "121.47", "address", "Huangpu"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.onItemSelected(dialog, dialog.getView(), 0, "高德地图", false);
        String route = shadowOf(page).getNextStartedActivity().getDataString();
        assertTrue(route, route.startsWith("amapuri://route/plan?dlat=31.23&dlon=121.47&dname=Huangpu"));
    }

    @Test
    public void scanCodeAnswersTheCode() throws Exception {
        show(scanner("scanCode", null), "SKU-8");
        SignedIn.waitFor(() -> String.valueOf(shadowOf(Screens.find(page.getWindow().getDecorView(), WebView.class)).getLastEvaluatedJavascript()).contains("\"data\":{\"result\":{\"code\":[\"SKU-8\"]}}"));
    }

    /** The scanner screen the call opens, its camera on. */
    ScannerCaptureActivity scanner(String handler, Object data) throws Exception {
        shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        post(handler, data);
        ScannerCaptureActivity scanner = Robolectric.buildActivity(ScannerCaptureActivity.class, SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        return scanner;
    }

    /** One NV21 preview frame of the scanner's camera showing the code. */
    static void show(ScannerCaptureActivity scanner, String text) throws Exception {
        Point size = scanner.getCameraManager().getCameraConfigurationManager().getCameraResolution();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.y / 2, size.y / 2);
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, size.x * size.y, frame.length, (byte) 0x80);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[(y + size.y / 4) * size.x + x + (size.x - code.getWidth()) / 2] = 0;
        shadowOf(scanner.getCameraManager().getOpenCamera().getCamera()).invokePreviewCallback(frame);
    }
}
