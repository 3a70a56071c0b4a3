package com.ixrenix.quarora.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

/** The web viewer's saveImage: an image the web page's script hands over (base64) is saved to the photo folder and the script told so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewSaveImageTest {
    @Test
    public void scriptImageIsSaved() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        SignedIn.camera();
        FormPageActivity2 page = served.openPage("modules10b_web_handler").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        Object injector = SignedIn.waitFor(() -> shadowOf(web).getJavascriptInterface("BridgeInjector"));
        byte[] image = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 'J', 'F', 'I', 'F', (byte) 0xFF, (byte) 0xD9};
        Gson gson = new Gson();
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, gson.toJson(Map.of("handlerName", "saveImage", "jsResponseID", "js_4",
                "data", gson.toJson(Map.of("params", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(image))))));
        assertTrue(SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"res\":true")));
        File[] saved = new File(PhotoUtils.getBackupFilePath("/x.jpg")).getParentFile().listFiles();
        boolean found = false;
        for (File f : saved) found |= f.getName().endsWith(".jpg") && Arrays.equals(image, Files.readAllBytes(f.toPath()));
        assertTrue(found);
        served.server.stop(0);
    }
}
