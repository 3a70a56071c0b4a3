package com.ixrenix.apaas.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.LoginUI;
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.utils.SPHelper;
import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;
import com.ixrenix.quarora.apaas.ui.WelcomeActivity;
import com.ixrenix.quarora.apaas.ui.activity.AdvancedSettingActivity;
import com.ixrenix.quarora.apaas.ui.activity.AttendanceReminderActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;
import com.sun.net.httpserver.HttpServer;

import ixrenix.quarora.lanling.activity.LanlingActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The session from the launcher: the trial period's end, a remembered login, logout and a 401 kick-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** alice logged in from the first start, on the home screen. */
    private ViewPagerIndicatorActivity home() throws Exception {
        server = StartApp.startBackend();
        Activity home = StartApp.walk(new Intent(app, WelcomeActivity.class), 6);
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return (ViewPagerIndicatorActivity) home;
    }

    private Intent next() throws Exception {
        return SignedIn.waitFor(() -> shadowOf(app).getNextStartedActivity());
    }

    /** Four months after the first start (the clock moved), the three-month trial of configs.xml blocks the start. */
    @Test
    public void startAfterTrialIsBlocked() throws Exception {
        app.getSharedPreferences("default", 0).edit()
                .putLong("FirstLoginTime", System.currentTimeMillis() - 120L * 24 * 3600 * 1000).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        DialogFragment agreement = SignedIn.waitFor(() ->
                (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("UserAgreement"));
        ((AlertDialog) agreement.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MaterialDialog blocked = StartApp.dialog("已超出使用期限");
        blocked.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A second start with alice's login remembered passes the login screens untouched and reaches home. */
    @Test
    public void secondStartLogsInByItself() throws Exception {
        home();
        Intent intent = new Intent(app, WelcomeActivity.class);
        for (int screen = 0; screen < 4 && !intent.getComponent().getClassName().equals(ViewPagerIndicatorActivity.class.getName()); screen++) {
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            intent = next();
        }
        assertEquals(ViewPagerIndicatorActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** Logout from home's drawer ends the session and opens the login screen. */
    @Test
    public void logoutBackToLogin() throws Exception {
        ViewPagerIndicatorActivity home = home();
        home.getNavigationBody().performItemClick(null, 4, 4);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(TokenStore.INSTANCE.getToken().isEmpty());
    }

    /** A session the server has ended: the page's data request gets 401, the user is told and sent to login. */
    @Test
    public void kickedOutOn401() throws Exception {
        ViewPagerIndicatorActivity home = home();
        HttpURLConnection end = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/api/auth/logout").openConnection();
        end.setRequestMethod("POST");
        end.setRequestProperty("token", TokenStore.INSTANCE.getToken()); // the server ends the login
        assertEquals(200, end.getResponseCode());
        FormPageActivityEntry.INSTANCE.start(home, "customer_list");
        Robolectric.buildActivity(FormPageActivity2.class, next()).setup();
        StartApp.dialog("请重新登录").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The OA approval that a message opens after alice's login loads from the OA server of her tenant's system config. */
    @Test
    public void oaApprovalLoadsFromTheTenantsServer() throws Exception {
        ViewPagerIndicatorActivity home = home();
        SignedIn.waitFor(() -> !SPHelper.getString("USER_SYS_CONFIG", "lbpm", "").isEmpty()); // the login's config request answered
        Bundle msg = new Bundle();
        msg.putString("pagecode", "lanling_approval");
        msg.putString("processId", "PR42");
        NativeActivityEntry.INSTANCE.start(home, "vendorapproval", msg);
        LanlingActivity oa = Robolectric.buildActivity(LanlingActivity.class, next()).setup().get();
        SignedIn.waitFor(() -> oa.getFormPage()); // its form page loaded: the OA tab has its address
        String url = oa.getLanlingWebViewFragment().url;
        assertTrue(url, url.startsWith("http://127.0.0.1:9/oa/login?wxtoken=" + TokenStore.INSTANCE.getToken() + "&wxredirect=/web/sys-lbpm/"));
    }

    /** The attendance reminder changed from home's drawer and the restart it asks for accepted: the session ends at the login screen. */
    @Test
    public void reminderRestartLogsOut() throws Exception {
        ViewPagerIndicatorActivity home = home();
        home.getNavigationBody().performItemClick(null, 1, 1);
        Robolectric.buildActivity(AdvancedSettingActivity.class, next()).setup().get().findViewById(R.id.tv_work_tips).performClick();
        AttendanceReminderActivity reminder = Robolectric.buildActivity(AttendanceReminderActivity.class, next()).setup().get();
        ((Switch) reminder.findViewById(R.id.switch_off_work)).toggle();
        reminder.onBackPressed();
        StartApp.dialog("重启").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(TokenStore.INSTANCE.getToken().isEmpty());
    }

    /** Switching to demo-west from home's drawer (the advanced settings' switch on): its login screen waits for a user, alice isn't signed into it by herself. */
    @Test
    public void drawerSwitchLeavesTheOldLoginBehind() throws Exception {
        ViewPagerIndicatorActivity home = home();
        home.getNavigationBody().performItemClick(null, 1, 1);
        ((Switch) Robolectric.buildActivity(AdvancedSettingActivity.class, next()).setup().get().findViewById(R.id.tv_app_allow_switch_ent)).setChecked(true);
        SignedIn.pump();
        home.getNavigationBody().performItemClick(null, 4, 4);
        EnterpriseLoginActivity ent = Robolectric.buildActivity(EnterpriseLoginActivity.class, next()).setup().get();
        ((EditText) ent.findViewById(R.id.ent_name_edit)).setText("demo-west");
        ent.findViewById(R.id.ent_login_btn).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
        SignedIn.waitFor(() -> login.getOperationVM().getModeSwitch() == LoginUI.UserInput);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
