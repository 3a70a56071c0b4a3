package com.ixrenix.quarora.apaas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.FullLoginViewModel;
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.LoginUI;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.widget.view.navigation.NavigationContentMenu;
import com.ixrenix.quarora.apaas.ui.activity.SettingActivity;
import com.ixrenix.quarora.util.SPUtils;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** Home's session where the app's init() runs (its icon tables would spoil legacy graphics): bob, with two positions, logs in as Store Rep and switches to
 *  Store Manager from home's title menu, that title dark on the light skin's white bar, the position login bringing him back to home in it; a start three days after the enterprise's lookup; a return on a new day; a screen opened signed out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PositionSwitchTest {
    @Test
    public void positionSwitchedFromTheHomeTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = StartApp.startBackend();
        ViewPagerIndicatorActivity home = bobAtHome(server);
        SignedIn.waitFor(() -> Screens.find(home.getWindow().getDecorView(), NavigationContentMenu.class)).performClick(); // the title's position menu
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.condition_dirs_view)).performItemClick(null, 1, 1);
        LoginActivity relogin = Robolectric.buildActivity(LoginActivity.class, SignedIn.waitFor(() -> shadowOf(app).getNextStartedActivity())).setup().get();
        Intent back = SignedIn.waitFor(() -> shadowOf(relogin).getNextStartedActivity());
        assertEquals(ViewPagerIndicatorActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("P200002", UserInfo.Companion.getPosition().getPositionID());
        server.stop(0);
        UserInfoDB.deleteAll();
    }

    /** demo-west's skin is light: home's title bar is white, and bob's position title on it reads dark. */
    @Test
    public void lightSkinsTitleReadsOnItsBar() throws Exception {
        HttpServer server = StartApp.startBackend();
        ViewPagerIndicatorActivity home = bobAtHome(server);
        TextView title = Screens.find(SignedIn.waitFor(() -> Screens.find(home.getWindow().getDecorView(), NavigationContentMenu.class)), TextView.class);
        assertTrue(title.getText() + " " + Screens.contrast(title), "Store Rep".contentEquals(title.getText()) && Screens.contrast(title) >= 3);
        server.stop(0);
        UserInfoDB.deleteAll();
    }

    /** bob, with two positions, logged in to demo-west from the enterprise screen as Store Rep. */
    private static ViewPagerIndicatorActivity bobAtHome(HttpServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoDB.deleteAll();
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
        return Robolectric.buildActivity(ViewPagerIndicatorActivity.class, SignedIn.waitFor(() -> shadowOf(app).getNextStartedActivity())).setup().get();
    }

    /** A start three days after the last lookup passes the enterprise screen, which looks demo-east up again (its server moved) and opens the login. */
    @Test
    public void enterpriseLookedUpAgainAfterThreeDays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = StartApp.startBackend();
        LastLoginEntHistory ent = new LastLoginEntHistory(); // as an earlier lookup saved it
        ent.setEntName("demo-east");
        ent.setBusiness("http://127.0.0.1:9");
        UserInfoDB.saveLastLoginEntInfo(ent);
        SPUtils.putString(app, "apaas_login_module", "app_user_agreement_new", "0"); // agreed at the first start
        app.getSharedPreferences("default", 0).edit().putLong("FirstLoginTime", System.currentTimeMillis())
                .putLong("MconfigRefreshDeadline", System.currentTimeMillis() - 60_000).commit();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent toEnt = SignedIn.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("demo-east", toEnt.getStringExtra("remindEnt"));
        Robolectric.buildActivity(EnterpriseLoginActivity.class, toEnt).setup();
        assertEquals(LoginActivity.class.getName(), SignedIn.waitFor(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort(), UserInfoDB.getLastLoginEntInfo().getBusiness());
        server.stop(0);
        UserInfoDB.deleteAll();
    }

    /** Home sent to the background and brought back the next day: the session ends and the app starts again from the launcher. */
    @Test
    public void returnOnANewDayLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.ixrenix.apaas.app.AppInitializationKt.getFrontCount().set(0); // as in a new process: this JVM's earlier screens were never stopped
        SignedIn session = new SignedIn();
        app.getSharedPreferences("default", 0).edit().putLong("FirstLoginTime", System.currentTimeMillis()).commit();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        DialogFragment agreement = SignedIn.waitFor(() -> (DialogFragment) welcome.get().getSupportFragmentManager().findFragmentByTag("UserAgreement"));
        ((AlertDialog) agreement.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the app's init() runs
        SignedIn.waitFor(() -> shadowOf(app).getNextStartedActivity()); // on to the login, which SignedIn stands for
        welcome.pause().stop();
        ActivityController<ViewPagerIndicatorActivity> home = Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup();
        home.pause().stop();
        app.getSharedPreferences("default", 0).edit().putString("lastEnterForegroundDate", String.valueOf(System.currentTimeMillis() - 86_400_000L)).commit(); // it went to the background yesterday
        home.restart();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());
        assertTrue(TokenStore.INSTANCE.getToken().isEmpty());
        session.server.stop(0);
        UserInfoDB.deleteAll();
    }

    /** With no enterprise signed in, a screen that opens (as the system brings one back) is replaced by the launcher, in a task of its own. */
    @Test
    public void screenOpenedSignedOutGoesToTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoDB.deleteAll();
        StartApp.walk(new Intent(app, WelcomeActivity.class), 1); // agreed: the app's init() runs
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }
}
