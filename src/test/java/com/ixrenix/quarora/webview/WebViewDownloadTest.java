package com.ixrenix.quarora.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

/** The web viewer's downloadAttachment: the web page's script has a file of object storage downloaded and gets its content back (base64). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewDownloadTest {
    @Test
    public void scriptGetsDownloadedFile() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shelf-plan.txt");
        Files.writeString(file.toPath(), "three facings of cola");
        String date = String.valueOf(System.currentTimeMillis());
        OSSStorageService.Companion.uploadFile("storage", date, file.getPath());
        file.delete();
        FormPageActivity2 page = served.openPage("modules10b_web_handler").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        Object injector = SignedIn.waitFor(() -> shadowOf(web).getJavascriptInterface("BridgeInjector"));
        Gson gson = new Gson();
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, gson.toJson(Map.of("handlerName", "downloadAttachment", "jsResponseID", "js_3",
                "data", gson.toJson(Map.of("file", Map.of("filename", "shelf-plan.txt", "storage", "storage", "date", date), "isBase64", true)))));
        String content = Base64.getEncoder().encodeToString("three facings of cola".getBytes(StandardCharsets.UTF_8));
        assertTrue(SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains(content)));
        served.server.stop(0);
    }
}
