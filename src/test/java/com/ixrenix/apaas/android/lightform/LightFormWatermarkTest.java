package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import com.ixrenix.apaas.android.lightform.bridge.BridgeInnerInjector;
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity;
import com.ixrenix.smartsfa.SignedIn;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A light form asks for a photo that must carry its watermark: the camera's shot comes back to the page with the watermark text and the stamped file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormWatermarkTest {
    @Test
    public void theShotComesBackWithItsWatermark() throws Exception {
        LightFormActivity form = LightFormVideoTest.open();
        WebView web = (WebView) form.webView.getChildAt(0);
        ((BridgeInnerInjector) shadowOf(web).getJavascriptInterface("BridgeInjector")).postMessage("{\"handlerName\":\"getPhoto\",\"jsResponseID\":\"js_3\","
                + "\"data\":\"{\\\"source\\\":\\\"0\\\",\\\"watermarkrequired\\\":\\\"1\\\",\\\"watermark\\\":\\\"Store Seven\\\"}\"}");
        Intent toCamera = shadowOf(form).getNextStartedActivity();
        SystemCameraViewActivity camera = Robolectric.buildActivity(SystemCameraViewActivity.class, toCamera).setup().get();
        try (FileOutputStream out = new FileOutputStream(new File(toCamera.getStringExtra("filedir"), toCamera.getStringExtra("filename")))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        String js = SignedIn.waitFor(() -> {
            String last = shadowOf(web).getLastEvaluatedJavascript();
            return last != null && last.contains("js_3") ? last : null;
        });
        assertTrue(js, js.contains("\"watermark\":\"Store Seven\"") && js.contains("data:image/jpg;base64,"));
    }
}
