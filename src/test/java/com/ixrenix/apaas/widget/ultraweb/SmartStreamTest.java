package com.ixrenix.apaas.widget.ultraweb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The smart control of a served page (widgets12_smart): the agent's streamed answer, asked from the page's button, reaches the control's web page when it registers for the native data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmartStreamTest {
    @Test
    public void theStreamedAnswerReachesTheWebPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        FormPageActivity2 page = served.openPage("widgets12_smart").get();
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "Keyword"));
        Screens.find(page.getWindow().getDecorView(), EditText.class).getText().append("Hill");
        SignedIn.click(page, "Ask");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(() -> SignedIn.texts(page).contains("B"))); // Hill Market's level
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        Object injector = shadowOf(web).getJavascriptInterface("BridgeInjector");
        injector.getClass().getMethod("postMessage", String.class).invoke(injector, "{\"handlerName\":\"registerTransferData\",\"jsResponseID\":\"js_1\"}");
        String js = SignedIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("transferDataFromNative") ? shadowOf(web).getLastEvaluatedJavascript() : null);
        assertTrue(js, js.contains("deltaValue") && js.contains("STRUCTURED_RESULT") && js.contains("Hill Market") && js.contains("DONE"));
        served.server.stop(0);
    }
}
