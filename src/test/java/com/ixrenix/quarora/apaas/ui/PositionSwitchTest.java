package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.FullLoginViewModel;
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.LoginUI;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.widget.view.navigation.NavigationContentMenu;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** bob, with two positions, logs in as Store Rep and switches to Store Manager from home's title menu: the position login brings him back to home in it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PositionSwitchTest {
    @Test
    public void positionSwitchedFromTheHomeTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoDB.deleteAll();
        HttpServer server = StartApp.startBackend();
        StartApp.walk(new Intent(app, WelcomeActivity.class), 1); // agreed: the app's init() runs
        EnterpriseLoginActivity ent = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
        ((EditText) ent.findViewById(R.id.ent_name_edit)).setText("demo-west");
        ent.findViewById(R.id.ent_login_btn).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, SignedIn.waitFor(() -> shadowOf(app).getNextStartedActivity())).setup().get();
        FullLoginViewModel vm = login.getOperationVM();
        SignedIn.waitFor(() -> vm.getModeSwitch() == LoginUI.UserInput ? vm.getGraphVerifyCode().getImgBitmap() : null);
        vm.setProtocalConfirm(true);
        vm.getUserName().setInputValue("bob");
        vm.getPassword().setInputValue("Bob#2026");
        vm.getGraphVerifyCode().setInputValue(backend.Backend.of(server).lastCaptchaCode());
        vm.performLoginWhenClick();
        SignedIn.waitFor(() -> vm.getModeSwitch() == LoginUI.UserOptions);
        vm.getUserOptionsList().onClick(0); // Store Rep
        ViewPagerIndicatorActivity home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class, SignedIn.waitFor(() -> shadowOf(app).getNextStartedActivity())).setup().get();
        SignedIn.waitFor(() -> Screens.find(home.getWindow().getDecorView(), NavigationContentMenu.class)).performClick(); // the title's position menu
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.condition_dirs_view)).performItemClick(null, 1, 1);
        LoginActivity relogin = Robolectric.buildActivity(LoginActivity.class, SignedIn.waitFor(() -> shadowOf(app).getNextStartedActivity())).setup().get();
        Intent back = SignedIn.waitFor(() -> shadowOf(relogin).getNextStartedActivity());
        assertEquals(ViewPagerIndicatorActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("P200002", UserInfo.Companion.getPosition().getPositionID());
        server.stop(0);
        UserInfoDB.deleteAll();
    }
}
