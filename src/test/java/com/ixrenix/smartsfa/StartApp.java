package com.ixrenix.smartsfa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): the stand-in backend, then the application and its launcher activity under
 * Robolectric; prints what each screen shows and saves a PNG of it under target/screens.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = backend.Backend.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            String address = "http://127.0.0.1:" + server.getAddress().getPort();
            app.getSharedPreferences("default", 0).edit().putString("multiplat_proxy_ip", address).commit();
            System.out.println("backend " + address + ", application " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Dialog shown = null;
            for (int screen = 1; intent != null && screen <= 8; screen++) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("screen " + screen + ": " + type.getName() + " "
                        + Screens.texts(activity.getWindow().getDecorView()));
                System.out.println("  saved " + Screens.save(activity, "screen" + screen));
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    System.out.println("  dialog: " + Screens.texts(dialog.getWindow().getDecorView()));
                }
                intent = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            server.stop(0);
        }
    }
}
