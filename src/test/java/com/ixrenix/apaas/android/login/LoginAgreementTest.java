package com.ixrenix.apaas.android.login;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.FullLoginViewModel;
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.LoginUI;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The login screen's agreement: the box ticked lets the login go at once; unticked, the login asks for it in a pop-up whose agree button sends the login on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginAgreementTest {
    private HttpServer server;

    /** demo-east's login screen as the enterprise screen opens it, alice's account and a wrong password typed in. */
    private FullLoginViewModel open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.context = app;
        ApplicationContext.application = app;
        UserInfoDB.deleteAll();
        server = StartApp.startBackend();
        EnterpriseLoginActivity ent = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
        ((EditText) ent.findViewById(R.id.ent_name_edit)).setText("demo-east");
        ent.findViewById(R.id.ent_login_btn).performClick();
        Intent next = SignedIn.waitFor(() -> shadowOf(ent).getNextStartedActivity());
        FullLoginViewModel vm = Robolectric.buildActivity(LoginActivity.class, next).setup().get().getOperationVM();
        SignedIn.waitFor(() -> vm.getModeSwitch() == LoginUI.UserInput);
        vm.getUserName().setInputValue("alice");
        vm.getPassword().setInputValue("Alice#2025");
        return vm;
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
        UserInfoDB.deleteAll();
    }

    @Test
    public void tickedAgreementLogsInAtOnce() throws Exception {
        FullLoginViewModel vm = open();
        vm.protocalConfirmChanged(true); // the agreement's check box ticked
        vm.performLoginWhenClick();
        StartApp.dialog("用户名或密码错误");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void untickedAgreementAskedInAPopup() throws Exception {
        FullLoginViewModel vm = open();
        vm.performLoginWhenClick();
        PopupWindow popup = SignedIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        popup.getContentView().findViewById(R.id.btn_agree).performClick();
        StartApp.dialog("用户名或密码错误");
    }
}
