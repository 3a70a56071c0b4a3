package com.ixrenix.quarora.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** The web viewer control in content mode on a served page (MyWebView): its title and HTML body shown under the bar, the page's script keeps a value in the page cache through the bridge and reads it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
public class EmbeddedWebViewTest {
    @Test
    public void pageCacheIsReadBack() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("web_embed").get();
        WebView web = SignedIn.waitFor(() -> Screens.find(page.getWindow().getDecorView(), WebView.class));
        assertTrue(SignedIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Shelf check before noon")));
        // the title over the page's web view (MyWebView; Robolectric gives the system view inside it no frame)
        assertTrue(SignedIn.waitFor(() -> Screens.onScreen(SignedIn.find(page.getWindow().getDecorView(), "Notice")) && Screens.onScreen((View) web.getParent())));
        Screens.save(page, "web_embed");
        Object injector = shadowOf(web).getJavascriptInterface("BridgeInjector");
        Gson gson = new Gson();
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, gson.toJson(Map.of("handlerName", "setPageCache",
                "data", gson.toJson(Map.of("__CacheKey", "shelf", "__CacheValue", "{\"done\":3}")))));
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, gson.toJson(Map.of("handlerName", "getPageCache",
                "data", gson.toJson(Map.of("__CacheKey", "shelf")), "jsResponseID", "js_2")));
        ShadowLooper.idleMainLooper();
        String answer = String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(answer, answer.contains("\"data\":{\"done\":3}") && answer.contains("js_2"));
        served.server.stop(0);
    }
}
