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
        assertTrue(FlyEye.INSTANCE.init(app));
        String kept = new String(Files.readAllBytes(new File(app.getFilesDir(), "flylog.cache").toPath()));
        assertTrue(kept, kept.contains("init"));
    }
}
