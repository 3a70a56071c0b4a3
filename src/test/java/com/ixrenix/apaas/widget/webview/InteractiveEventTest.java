package com.ixrenix.apaas.widget.webview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The interactive web view of a served page (widgets11b_interactive): its web page calls an event through pageObject, the page's handler runs with the event's data, and the web page hears it done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InteractiveEventTest {
    @Test
    public void theWebPagesEventRunsThePageHandler() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets11b_interactive").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Note"));
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        Object pageObject = shadowOf(web).getJavascriptInterface("pageObject");
        pageObject.getClass().getMethod("page_xpe_callEvent", String.class, String.class, String.class)
                .invoke(pageObject, "onnote", "{\"note\":\"Shelf full\"}", "done"); // as the web page calls it
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Shelf full"));
        assertTrue(shadowOf(web).getLastLoadedUrl(), SignedIn.waitFor(() -> "javascript:excel_completion()".equals(shadowOf(web).getLastLoadedUrl())));
        served.server.stop(0);
    }
}
