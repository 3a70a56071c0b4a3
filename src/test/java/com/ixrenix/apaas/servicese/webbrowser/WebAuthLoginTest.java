package com.ixrenix.apaas.servicese.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.WebAuthLogin;
import com.ixrenix.apaas.utils.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The open-auth page as the login screen opens it: signed out, the page gets no app token; the third party's success hands its tokens back to the login screen and closes the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebAuthLoginTest {
    @Test
    public void authSuccessHandsTokensBack() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        TokenStore.INSTANCE.store("", "", "", ""); // signed out
        Intent open = new Intent(app, WebBrowserActivity.class).putExtra("title", "第三方授权认证登录").putExtra("index", "about:blank");
        WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class, open).setup().get();
        WebAuthLogin bridge = (WebAuthLogin) shadowOf(page.getWebView()).getJavascriptInterface("WebAuthLoginImp");
        assertNull(bridge.getMobileToken());
        bridge.authRequestSuccessed("{\"token\":\"t1\"}", "auth-1", "login", null); // as the page calls it
        assertTrue(page.isFinishing());
        assertEquals(34, shadowOf(page).getResultCode());
        assertEquals("auth-1", shadowOf(page).getResultIntent().getStringExtra("authToken"));
        assertEquals("{\"token\":\"t1\"}", shadowOf(page).getResultIntent().getStringExtra("aPaaSToken"));
    }

    /** Signed in, the opened page and a page of its own site get the app token; a page of another site that it leads to gets none. */
    @Test
    public void onlyTheOpenedSiteGetsTheToken() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.Companion.setContext(app);
        TokenStore.INSTANCE.store("tok-1", "", "", ""); // signed in
        Intent open = new Intent(app, WebBrowserActivity.class).putExtra("title", "第三方授权认证登录").putExtra("index", "http://127.0.0.1:8080/sso/login");
        WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class, open).setup().get();
        WebView web = page.getWebView();
        WebAuthLogin bridge = (WebAuthLogin) shadowOf(web).getJavascriptInterface("WebAuthLoginImp");
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:8080/sso/callback", null);
        assertEquals("tok-1", bridge.getMobileToken());
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/page", null); // a link to another site followed
        assertNull(bridge.getMobileToken());
        TokenStore.INSTANCE.store("", "", "", "");
    }
}
