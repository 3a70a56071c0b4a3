package com.ixrenix.quarora.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.google.gson.Gson;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.widget.filedisplay.FileDisplayActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The web viewer's previewAttachment: the web page's script has a file of object storage downloaded and opened in the document viewer, and then finds it downloaded (checkAttachmentDownloaded). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewPreviewTest {
    @Test
    public void scriptOpensStoredFile() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "promo-plan.txt");
        Files.writeString(file.toPath(), "end caps for the summer drinks");
        String date = String.valueOf(System.currentTimeMillis());
        OSSStorageService.Companion.uploadFile("storage", date, file.getPath());
        file.delete();
        FormPageActivity2 page = served.openPage("modules10b_web_handler").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        Object injector = SignedIn.waitFor(() -> shadowOf(web).getJavascriptInterface("BridgeInjector"));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, new Gson().toJson(Map.of("handlerName", "previewAttachment",
                "data", new Gson().toJson(Map.of("filename", "promo-plan.txt", "storage", "storage", "date", date)))));
        Intent opened = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(FileDisplayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("end caps for the summer drinks", Files.readString(new File(opened.getStringExtra("filePath")).toPath()));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, new Gson().toJson(Map.of("handlerName", "checkAttachmentDownloaded", "jsResponseID", "js_6",
                "data", new Gson().toJson(Map.of("filename", "promo-plan.txt", "storage", "storage", "date", date)))));
        assertTrue(String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"downloaded\":true"));
        served.server.stop(0);
    }

    /** The web viewer's openFile: a file the web page names by its address is downloaded, kept under its own name and opened in the document viewer. */
    @Test
    public void scriptOpensFileByItsAddress() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "price.txt");
        Files.writeString(file.toPath(), "price list");
        OSSStorageService.Companion.uploadFile("storage", String.valueOf(new java.text.SimpleDateFormat("yyyyMMdd").parse("20241218").getTime()), file.getPath());
        file.delete();
        FormPageActivity2 page = served.openPage("modules10b_web_handler").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        Object injector = SignedIn.waitFor(() -> shadowOf(web).getJavascriptInterface("BridgeInjector"));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"openFile\",\"jsResponseID\":\"js_5\",\"data\":"
                + "{\"fileName\":\"价目表.txt\",\"fileType\":\"txt\",\"fileSize\":\"10\",\"fileURL\":\"https://files.example/h5/20241218/storage/price.txt\"}}");
        Intent opened = SignedIn.waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals("价目表.txt price list", new File(opened.getStringExtra("filePath")).getName() + " " + Files.readString(new File(opened.getStringExtra("filePath")).toPath()));
        assertTrue(String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("js_5"));
        served.server.stop(0);
    }
}
