package com.ixrenix.apaas.android.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.FullLoginViewModel;
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.LoginUI;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity;
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.WebAuthLogin;
import com.ixrenix.quarora.apaas.ui.WelcomeActivity;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** demo-sso offers a third-party login: its button opens the authorization page, whose success (the page's part played here with the backend's own sign-in of erin) logs her in to home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenAuthLoginTest {
    @Test
    public void thirdPartyLoginReachesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoDB.deleteAll();
        HttpServer server = StartApp.startBackend();
        StartApp.walk(new Intent(app, WelcomeActivity.class), 1); // agreed: the app's init() runs
        EnterpriseLoginActivity ent = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
        ((EditText) ent.findViewById(R.id.ent_name_edit)).setText("demo-sso");
        ent.findViewById(R.id.ent_login_btn).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, SignedIn.waitFor(() -> shadowOf(app).getNextStartedActivity())).setup().get();
        FullLoginViewModel vm = login.getOperationVM();
        SignedIn.waitFor(() -> vm.getModeSwitch() == LoginUI.UserInput && !vm.getUserLoginMode().getItems().isEmpty());
        vm.setProtocalConfirm(true);
        vm.getUserLoginMode().onClick("sso"); // the "Company SSO" button
        Intent open = shadowOf(login).getNextStartedActivity();
        WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class, open).setup().get();
        String base = "http://127.0.0.1:" + server.getAddress().getPort(); // the third party's page gets erin's app session (here by the backend's SMS sign-in)
        post(base + "/api/auth/smscode", "{\"mobile\":\"13600000005\"}");
        String answer = post(base + "/api/auth/smslogin", "{\"mobile\":\"13600000005\",\"smscode\":\"" + backend.Backend.of(server).lastSmsCode("13600000005") + "\"}").get("resp_data").toString();
        ((WebAuthLogin) shadowOf(page.getWebView()).getJavascriptInterface("WebAuthLoginImp")).authRequestSuccessed(answer, "sso-1", "login", null);
        shadowOf(login).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Intent home = SignedIn.waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals("com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity", home.getComponent().getClassName());
        assertEquals("9500001", UserInfo.Companion.getAccountInfo().getAccountCode());
        server.stop(0);
        UserInfoDB.deleteAll();
    }

    private static JsonObject post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
