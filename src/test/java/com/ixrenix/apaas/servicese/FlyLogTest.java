package com.ixrenix.apaas.servicese;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.ixrenix.apaas.servicese.flyeye.FlyEye;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** FlyEye started as init() starts it: FlyLog's native log store keeps the probes it is given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlyLogTest {
    @Test
    public void flyLogKeepsProbes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4"); // a device has one
        java.lang.reflect.Field inited = com.ixrenix.apaas.flylog.FlyLog.class.getDeclaredField("inited"); // the app's start may have run it in this JVM
        inited.setAccessible(true);
        inited.set(null, false);
        com.sun.net.httpserver.HttpServer server = backend.Backend.start(0); // the enterprise lookup saves its log server's address
        com.ixrenix.apaas.utils.ApplicationContext.Companion.setContext(app);
        app.getSharedPreferences("default", 0).edit().putString("multiplat_proxy_ip", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst.INSTANCE.initMultiPlatConfigIPPort();
        com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig.INSTANCE.refreshMultiPlatConfig("demo-east");
        assertTrue(FlyEye.INSTANCE.init(app));
        String kept = new String(Files.readAllBytes(new File(app.getFilesDir(), "flylog.cache").toPath()));
        assertTrue(kept, kept.contains("init"));
        server.stop(0);
    }
}
