package com.ixrenix.apaas.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.android.login.extension.InitialModifyActivity;
import com.ixrenix.apaas.android.login.extension.ModifyPwdActivity;
import com.ixrenix.apaas.android.login.userlogin2.FullLoginViewModel;
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.LoginUI;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;
import com.ixrenix.quarora.apaas.ui.WelcomeActivity;
import com.ixrenix.quarora.apaas.ui.activity.OnlineServiceActivity;
import com.ixrenix.quarora.apaas.ui.activity.SupportCenterActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The account login screen as the enterprise screen opens it: wrong password (the agreement ticked) or, the agreement unticked, asked in a pop-up first; the picture-code, SMS-code and SMS second-factor routes, the initial password's forced change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
    private HttpServer server;

    private LoginActivity open(String enterprise) throws Exception {
        UserInfoDB.deleteAll(); // no login remembered from an earlier test
        server = StartApp.startBackend();
        StartApp.walk(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class), 1); // agreed: the app's init() runs
        EnterpriseLoginActivity ent = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
        ((EditText) ent.findViewById(R.id.ent_name_edit)).setText(enterprise);
        ent.findViewById(R.id.ent_login_btn).performClick();
        Intent next = SignedIn.waitFor(() -> shadowOf(ent).getNextStartedActivity());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        SignedIn.waitFor(() -> login.getOperationVM().getModeSwitch() == LoginUI.UserInput);
        login.getOperationVM().protocalConfirmChanged(true); // the agreement's check box ticked: the login goes at once
        return login;
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
        UserInfoDB.deleteAll(); // no remembered login (the SMS route's) left to later tests
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = open("demo-east");
        FullLoginViewModel vm = login.getOperationVM();
        vm.getUserName().setInputValue("alice");
        vm.getPassword().setInputValue("Alice#2025");
        vm.performLoginWhenClick();
        StartApp.dialog("用户名或密码错误");
        assertEquals(LoginUI.UserInput, vm.getModeSwitch());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The keep-password box, toggled, leaves the agreement's saved tick as it was. */
    @Test
    public void keepPasswordLeavesTheAgreementsTick() throws Exception {
        LoginActivity login = open("demo-east"); // the agreement ticked
        login.getOperationVM().keepPasswordChanged(false);
        assertTrue(com.ixrenix.apaas.utils.SPUtils.getBoolean(login, "apaas_login_module", "user_agreed", false));
    }

    /** demo-west asks for the picture code: bob's login with it passes and offers his two positions. */
    @Test
    public void untickedAgreementAskedInAPopup() throws Exception {
        FullLoginViewModel vm = open("demo-east").getOperationVM();
        vm.protocalConfirmChanged(false);
        vm.getUserName().setInputValue("alice");
        vm.getPassword().setInputValue("Alice#2025");
        vm.performLoginWhenClick();
        PopupWindow popup = SignedIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        ImageView close = popup.getContentView().findViewById(R.id.iv_pop_close);
        assertTrue(close.isShown() && close.getDrawable().getIntrinsicWidth() > 0);
        close.performClick(); // closed unagreed: nothing sent, asked again at the next login
        assertTrue(!popup.isShowing());
        vm.performLoginWhenClick();
        PopupWindow again = SignedIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != popup ? shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() : null);
        View agree = SignedIn.find(again.getContentView(), "同意");
        assertTrue(agree == again.getContentView().findViewById(R.id.btn_agree) && agree.getWidth() > 0 && agree.getHeight() > 0);
        agree.performClick(); // agreed: the login is sent on
        StartApp.dialog("用户名或密码错误");
    }

    @Test
    public void pictureCodeLogin() throws Exception {
        LoginActivity login = open("demo-west");
        FullLoginViewModel vm = login.getOperationVM();
        SignedIn.waitFor(() -> vm.getGraphVerifyCode().getImgBitmap());
        vm.getUserName().setInputValue("bob");
        vm.getPassword().setInputValue("Bob#2026");
        vm.getGraphVerifyCode().setInputValue(backend.Backend.of(server).lastCaptchaCode());
        vm.performLoginWhenClick();
        SignedIn.waitFor(() -> vm.getModeSwitch() == LoginUI.UserOptions);
        assertEquals(2, vm.getUserOptionsList().getItems().size());
    }

    /** demo-east allows the SMS login: a code sent to alice's mobile logs her in to home. */
    @Test
    public void smsCodeLogin() throws Exception {
        LoginActivity login = open("demo-east");
        FullLoginViewModel vm = login.getOperationVM();
        vm.switchLoginMode();
        vm.getUserMobile().setInputValue("13800000001");
        vm.getVerifycodeBySmsLogin();
        vm.getSmsCode().setInputValue(SignedIn.waitFor(() -> backend.Backend.of(server).lastSmsCode("13800000001")));
        vm.performLoginWhenClick();
        Intent home = SignedIn.waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals("com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity", home.getComponent().getClassName());
    }

    /** alice's SMS login on demo-east is remembered; demo-west has no SMS login, so its password form logs bob in (his two positions offered). */
    @Test
    public void passwordLoginAfterAnSmsLogin() throws Exception {
        LoginActivity east = open("demo-east");
        FullLoginViewModel sms = east.getOperationVM();
        sms.switchLoginMode();
        sms.getUserMobile().setInputValue("13800000001");
        sms.getVerifycodeBySmsLogin();
        sms.getSmsCode().setInputValue(SignedIn.waitFor(() -> backend.Backend.of(server).lastSmsCode("13800000001")));
        sms.performLoginWhenClick();
        SignedIn.waitFor(() -> shadowOf(east).getNextStartedActivity()); // home
        EnterpriseLoginActivity ent = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
        ((EditText) ent.findViewById(R.id.ent_name_edit)).setText("demo-west");
        ent.findViewById(R.id.ent_login_btn).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, SignedIn.waitFor(() -> shadowOf(ent).getNextStartedActivity())).setup().get();
        FullLoginViewModel vm = login.getOperationVM();
        SignedIn.waitFor(() -> vm.getModeSwitch() == LoginUI.UserInput);
        vm.protocalConfirmChanged(true);
        SignedIn.waitFor(() -> vm.getGraphVerifyCode().getImgBitmap());
        vm.getUserName().setInputValue("bob");
        vm.getPassword().setInputValue("Bob#2026");
        vm.getGraphVerifyCode().setInputValue(backend.Backend.of(server).lastCaptchaCode());
        vm.performLoginWhenClick();
        SignedIn.waitFor(() -> vm.getModeSwitch() == LoginUI.UserOptions);
    }

    /** demo-north asks for an SMS code besides the password: the code sent to dave's mobile completes his login to home. */
    @Test
    public void smsSecondFactorLogin() throws Exception {
        assertEquals("com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity", daveLogsIn().getComponent().getClassName());
    }

    /** demo-north loads its offline data in the background: home downloads what dave's login left, and a page over such a table opens, its navigation bar's back arrow drawn (a tap closes the page). */
    @Test
    public void homeDownloadsTheOfflineDataLeftByLogin() throws Exception {
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class, daveLogsIn()).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "engine10b_gate");
        FormPageActivity2 page = Robolectric.buildActivity(FormPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.waitFor(() -> SignedIn.texts(page).contains("本地查询"))); // held by the offline gate until the tables come in
        ImageView back = page.findViewById(R.id.nav_back_arrow); // the navigation bar's back arrow, a glyph of the icon font
        assertTrue(back.isShown() && back.getDrawable() != null && back.getDrawable().getIntrinsicWidth() > 0 && back.getDrawable().getIntrinsicHeight() > 0);
        page.findViewById(R.id.nav_left_btn).performClick();
        assertTrue(page.isFinishing());
    }

    private Intent daveLogsIn() throws Exception {
        LoginActivity login = open("demo-north");
        FullLoginViewModel vm = login.getOperationVM();
        vm.getUserName().setInputValue("dave");
        vm.getPassword().setInputValue("Dave#2026");
        vm.getVerifyCodeDoubleCheck();
        vm.getDoubleCheckCode().setInputValue(SignedIn.waitFor(() -> backend.Backend.of(server).lastSmsCode("13700000004")));
        vm.performLoginWhenClick();
        return SignedIn.waitFor(() -> shadowOf(login).getNextStartedActivity());
    }

    /** carol still has her initial password (the server says so at login): the change screen opens and sets a new one. */
    @Test
    public void initialPasswordMustBeChanged() throws Exception {
        LoginActivity login = open("demo-east");
        FullLoginViewModel vm = login.getOperationVM();
        vm.getUserName().setInputValue("carol");
        vm.getPassword().setInputValue("Carol#0000");
        vm.performLoginWhenClick();
        Intent next = SignedIn.waitFor(() -> shadowOf(login).getNextStartedActivity());
        InitialModifyActivity modify = Robolectric.buildActivity(InitialModifyActivity.class, next).setup().get();
        View send = SignedIn.find(modify.getWindow().getDecorView(), "确定"), back = SignedIn.find(modify.getWindow().getDecorView(), "返回登录页");
        assertTrue(send == modify.findViewById(R.id.send_code_btn) && send.getWidth() > 0 && back == modify.findViewById(R.id.back_to_main_btn) && back.getHeight() > 0);
        assertTrue(((EditText) modify.findViewById(R.id.new_psw_input)).getHint().length() > 0 && ((EditText) modify.findViewById(R.id.new_psw_confirm_input)).getHint().length() > 0);
        ((EditText) modify.findViewById(R.id.new_psw_input)).setText("Carol#2026");
        ((EditText) modify.findViewById(R.id.new_psw_confirm_input)).setText("Carol#2026");
        send.performClick();
        SignedIn.waitFor(() -> modify.findViewById(R.id.group_dialog).getVisibility() == View.VISIBLE);
    }

    /** demo-east sets no password rule: after her login alice's new password, one without a "0", is taken in 修改密码. */
    @Test
    public void passwordChangedWithoutARule() throws Exception {
        LoginActivity login = open("demo-east");
        FullLoginViewModel vm = login.getOperationVM();
        vm.getUserName().setInputValue("alice");
        vm.getPassword().setInputValue("Alice#2026");
        vm.performLoginWhenClick();
        SignedIn.waitFor(() -> shadowOf(login).getNextStartedActivity()); // home
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.edit_old_pwd)).setText("Alice#2026");
        ((EditText) modify.findViewById(R.id.edit_new_pwd)).setText("Alice#Spring");
        ((EditText) modify.findViewById(R.id.edit_new_pwd_comfirm)).setText("Alice#Spring");
        modify.findViewById(R.id.btn_commit).performClick();
        StartApp.dialog("密码修改成功");
    }

    /** The help menu: the support centre's page, and its button opening the online service page. */
    @Test
    public void helpMenuOpensSupportAndOnlineService() throws Exception {
        LoginActivity login = open("demo-east");
        login.getOperationVM().showServiceSetting();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        SupportCenterActivity help = Robolectric.buildActivity(SupportCenterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/app_help_page/index.html", shadowOf(Screens.find(help.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        help.findViewById(R.id.service_btn).performClick();
        OnlineServiceActivity chat = Robolectric.buildActivity(OnlineServiceActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(Screens.find(chat.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().startsWith("https://"));
    }

    /** Switching enterprise leaves the login screen for the enterprise screen, reminded of the old name. */
    @Test
    public void switchEnterprise() throws Exception {
        LoginActivity login = open("demo-east");
        login.getOperationVM().backToEntLoginActivity();
        Intent ent = shadowOf(login).getNextStartedActivity();
        assertEquals(EnterpriseLoginActivity.class.getName(), ent.getComponent().getClassName());
        assertEquals("demo-east", ent.getStringExtra("remindEnt"));
        assertTrue(login.isFinishing());
    }
}
