package com.ixrenix.quarora.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebView;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/** The web viewer's HTML with images: once the page has loaded, its image is downloaded from the server and put in place by the page's script. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewImagesTest {
    @Test
    public void imageIsDownloadedIntoThePage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpURLConnection put = (HttpURLConnection) new URL(served.base + "/oss/web/endcap-plan.jpg").openConnection(); // the picture on the server
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(jpeg.toByteArray());
        put.getResponseCode();
        FormPageActivity2 page = served.openPage("modules12_web_images").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        SignedIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL());
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        String js = SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("javacalljswith") ? shadowOf(web).getLastEvaluatedJavascript() : null);
        assertTrue(js, js.contains("'endcap-plan'") && new File(js.substring(js.indexOf("file:///") + 7, js.indexOf("','"))).length() > 0);
        served.server.stop(0);
    }
}
