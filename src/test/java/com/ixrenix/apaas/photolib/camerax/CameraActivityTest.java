package com.ixrenix.apaas.photolib.camerax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import com.ixrenix.apaas.android.lightform.LightFormActivity;
import com.ixrenix.apaas.android.lightform.bridge.BridgeInnerInjector;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.SPUtils;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

/** A light form asks for a photo with the app camera set: the CameraX screen takes it and the form gets the file back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraActivityTest {
    @Test
    public void theLightFormGetsTheShotFromTheAppCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.camera();
        SPUtils.putString(app, "default", "enable_appcamera", "1");
        UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
        LightFormActivity form = Robolectric.buildActivity(LightFormActivity.class,
                new Intent(app, LightFormActivity.class).putExtra(LightFormActivity.PAGE_CODE, "visit_report")).setup().get();
        WebView web = (WebView) form.webView.getChildAt(0);

        ((BridgeInnerInjector) shadowOf(web).getJavascriptInterface("BridgeInjector"))
                .postMessage("{\"handlerName\":\"getPhoto\",\"jsResponseID\":\"js_1\",\"data\":{\"source\":\"0\"}}");
        Intent toCamera = shadowOf(form).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        SignedIn.waitFor(() -> camera.findViewById(R.id.capture_btn).isShown());
        camera.findViewById(R.id.capture_btn).performClick();

        String js = SignedIn.waitFor(() -> {
            String last = shadowOf(web).getLastEvaluatedJavascript();
            return last != null && last.contains("responseFromNative") ? last : null;
        });
        assertTrue(js, js.contains("js_1") && js.contains(toCamera.getStringExtra("filename")) && js.contains("data:image/jpg;base64,"));
        assertTrue(camera.isFinishing());
    }
}
