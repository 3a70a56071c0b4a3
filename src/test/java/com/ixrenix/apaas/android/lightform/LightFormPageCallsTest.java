package com.ixrenix.apaas.android.lightform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsResult;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.lightform.bridge.BridgeInnerInjector;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A light form's page asking the app: its alert shown in the app's dialog, the page going on once it is confirmed or closed with the back key; its page data answered with the user's tokens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LightFormPageCallsTest {
    @Test
    public void thePagesAlertIsShownAndConfirmed() throws Exception {
        LightFormActivity form = LightFormVideoTest.open();
        WebView web = (WebView) form.webView.getChildAt(0);
        boolean[] confirmed = {false};
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "Please fill in the shelf count", new JsResult(r -> confirmed[0] = r.getResult())));
        MaterialDialog dialog = SignedIn.waitFor(() -> (MaterialDialog) ShadowDialog.getLatestDialog());
        assertEquals("Please fill in the shelf count", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(confirmed[0]);
    }

    @Test
    public void thePagesAlertClosedWithTheBackKeyLetsThePageGoOn() throws Exception {
        LightFormActivity form = LightFormVideoTest.open();
        WebView web = (WebView) form.webView.getChildAt(0);
        JsResult alert = new JsResult(r -> { });
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "Please fill in the shelf count", alert));
        MaterialDialog dialog = SignedIn.waitFor(() -> (MaterialDialog) ShadowDialog.getLatestDialog());
        dialog.onBackPressed();
        assertTrue(SignedIn.waitFor(() -> shadowOf(alert).wasCancelled()));
    }

    @Test
    public void thePageDataCarriesTheTokens() throws Exception {
        SignedIn session = new SignedIn();
        LightFormActivity form = LightFormVideoTest.open();
        WebView web = (WebView) form.webView.getChildAt(0);
        ((BridgeInnerInjector) shadowOf(web).getJavascriptInterface("BridgeInjector")).postMessage("{\"handlerName\":\"fetchPageData\",\"jsResponseID\":\"js_7\"}");
        String js = SignedIn.waitFor(() -> {
            String last = shadowOf(web).getLastEvaluatedJavascript();
            return last != null && last.contains("js_7") ? last : null;
        });
        assertTrue(js, js.contains(session.token) && js.contains(TokenStore.INSTANCE.getRefreshToken()));
        session.server.stop(0);
    }
}
