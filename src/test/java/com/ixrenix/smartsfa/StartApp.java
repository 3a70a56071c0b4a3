package com.ixrenix.smartsfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity;
import com.ixrenix.apaas.android.login.userlogin2.FullLoginViewModel;
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity;
import com.ixrenix.apaas.android.quarora_app_login.R;
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The start command (README): the stand-in backend, then the application and its launcher activity under
 * Robolectric; on each screen confirms its dialogs, enters the enterprise demo-east and logs in as alice (as a
 * user does), prints what each screen shows and saves a PNG of it under target/screens.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            walk(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 8);
        } finally {
            server.stop(0);
        }
    }

    /** The stand-in backend, and the app's enterprise lookup (the multi-platform proxy setting) pointed at it. */
    public static HttpServer startBackend() throws Exception {
        HttpServer server = backend.Backend.start(0);
        Application app = RuntimeEnvironment.getApplication();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        app.getSharedPreferences("default", 0).edit().putString("multiplat_proxy_ip", address).commit();
        MultiPlatConfigConst.INSTANCE.initMultiPlatConfigIPPort(); // the setting is read at start
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4"); // a device has one
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class); // and is online
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        System.out.println("backend " + address + ", application " + app.getClass().getName());
        return server;
    }

    /** Opens the screens one after another as the app starts them, acting on each as a user; returns the last. */
    public static Activity walk(Intent intent, int screens) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = null;
        for (int screen = 1; intent != null && screen <= screens; screen++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen " + screen + ": " + type.getName() + " "
                    + Screens.texts(activity.getWindow().getDecorView()));
            System.out.println("  saved " + Screens.save(activity, "screen" + screen));
            act(activity);
            intent = null;
            for (int i = 0; i < 400 && intent == null; i++) {
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) idle();
            }
        }
        return activity;
    }

    /** What a user does on each screen: agrees to and confirms its dialogs, enters the enterprise, logs in. */
    private static void act(Activity activity) throws Exception {
        for (Dialog dialog; (dialog = nextDialog()) != null; ) {
            System.out.println("  dialog: " + Screens.texts(dialog.getWindow().getDecorView()));
            if (dialog instanceof MaterialDialog) {
                ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
            } else {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            idle();
        }
        if (activity instanceof EnterpriseLoginActivity) {
            ((EditText) activity.findViewById(R.id.ent_name_edit)).setText("demo-east");
            activity.findViewById(R.id.ent_login_btn).performClick();
        } else if (activity instanceof LoginActivity) {
            FullLoginViewModel login = ((LoginActivity) activity).getOperationVM();
            login.getUserName().setInputValue("alice");
            login.getPassword().setInputValue("Alice#2026");
            login.setProtocalConfirm(true);
            login.performLoginWhenClick();
        }
    }

    private static Dialog shown;

    /** The next dialog that shows within a few seconds, or null. */
    private static Dialog nextDialog() throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                return shown = dialog;
            }
            idle();
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(25);
    }

    /** Waits (up to 10 s) for the shown message dialog whose content holds the text. */
    public static MaterialDialog dialog(String text) throws Exception {
        return SignedIn.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null
                        && ((MaterialDialog) d).getContentView().getText().toString().contains(text))
                .map(d -> (MaterialDialog) d).reduce((a, b) -> b).orElse(null));
    }
}
