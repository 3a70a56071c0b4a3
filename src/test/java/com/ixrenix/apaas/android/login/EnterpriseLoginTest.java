package com.ixrenix.apaas.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;

import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.LoginUI;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.smartsfa.SignedIn;
import com.sun.net.httpserver.HttpServer;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** The enterprise-name screen: an unknown name is refused with the lookup's error, demo-east opens the account login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnterpriseLoginTest {
    @Test
    public void unknownThenKnownEnterprise() throws Exception {
        HttpServer server = online();
        try {
            EnterpriseLoginActivity activity = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
            EditText name = activity.findViewById(R.id.ent_name_edit);
            name.setText("nowhere");
            activity.findViewById(R.id.ent_login_btn).performClick();
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) idle();
            assertNotNull(ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            name.setText("demo-east");
            activity.findViewById(R.id.ent_login_btn).performClick();
            Intent next = null;
            for (int i = 0; i < 200 && next == null; i++, idle()) next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    /** The enterprises used before are listed: one only looked up opens the login as usual; where alice logged in, picking it fills in her saved account (quick switch); a deleted one leaves the list. */
    @Test
    public void historyQuickSwitchAndDelete() throws Exception {
        HttpServer server = online();
        try {
            UserInfoDB.upsertEntLoginUser("demo-east", "alice", "Alice#2026", "", "", ""); // as her login there saved it
            UserInfoDB.updateLoginEnHistory("demo-west"); // looked up, never logged in
            assertEquals(true, pick("demo-west").getBooleanExtra("from_ent_confirm", false));
            EnterpriseLoginActivity activity = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
            ((RecyclerView) activity.findViewById(R.id.ent_history_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_btn).performClick();
            assertEquals("demo-east", UserInfoDB.getLoginEntHistory().get(0).getEntName());
            assertEquals(1, UserInfoDB.getLoginEntHistory().size());
            assertEquals("alice", pick("demo-east").getStringExtra("select_ent_account"));
        } finally {
            server.stop(0);
        }
    }

    /** From demo-east to demo-west, a minute on its login screen, then 切换企业 → demo-east → 下一步: demo-east's login opens at the first tap. */
    @Test
    public void switchBackAfterAMinuteOnTheLoginScreen() throws Exception {
        HttpServer server = online();
        try {
            LoginActivity east = login(new Intent(), "demo-east"); // its settings turn the app's request retry off
            east.getOperationVM().backToEntLoginActivity(); // 切换企业
            LoginActivity west = login(shadowOf(east).getNextStartedActivity(), "demo-west");
            Thread.sleep(61_000); // the app's HTTP client still holds the connection of the login screen's requests
            west.getOperationVM().backToEntLoginActivity();
            login(shadowOf(west).getNextStartedActivity(), "demo-east");
        } finally {
            server.stop(0);
        }
    }

    /** The enterprise screen opened with the intent, the name typed and 下一步 tapped once: the login screen it opens (no toast), ready for input. */
    private static LoginActivity login(Intent intent, String ent) throws Exception {
        EnterpriseLoginActivity activity = Robolectric.buildActivity(EnterpriseLoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.ent_name_edit)).setText(ent);
        activity.findViewById(R.id.ent_login_btn).performClick();
        Intent next = SignedIn.waitFor(() -> ShadowToast.getLatestToast() != null ? new Intent() : shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        SignedIn.waitFor(() -> login.getOperationVM().getModeSwitch() == LoginUI.UserInput);
        return login;
    }

    /** The enterprise screen opened and the history entry picked: the login screen it opens. */
    private static Intent pick(String ent) throws Exception {
        EnterpriseLoginActivity activity = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
        SignedIn.click(activity.findViewById(R.id.ent_history_list), ent);
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++, idle()) next = shadowOf(activity).getNextStartedActivity();
        return next;
    }

    /** The stand-in backend, and the device online with the config proxy pointing at it. */
    private static HttpServer online() throws Exception {
        HttpServer server = backend.Backend.start(0);
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContext.context = app;
        ApplicationContext.application = app;
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class); // the device is online
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        app.getSharedPreferences("default", 0).edit()
                .putString("multiplat_proxy_ip", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        MultiPlatConfigConst.INSTANCE.initMultiPlatConfigIPPort();
        return server;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(25);
    }
}
