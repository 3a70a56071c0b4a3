package com.ixrenix.apaas.servicese;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The app's server requests leave http probes in the log store (the listener QuaroraServicese hands the HTTP client): address, method, response code and the call's steps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpProbeTest {
    @Test
    public void aServerRequestLeavesItsHttpProbe() throws Exception {
        java.lang.reflect.Field inited = com.ixrenix.apaas.flylog.FlyLog.class.getDeclaredField("inited"); // the log store this test's, as FlyLogTest starts it
        inited.setAccessible(true);
        inited.set(null, false);
        SignedIn session = new SignedIn();
        session.loadBasicData(); // as after login: the languages, model logics and offline tables fetched
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "flylog.cache");
        assertTrue(SignedIn.waitFor(() -> {
            try {
                return Arrays.stream(new String(Files.readAllBytes(log.toPath())).split("\\{\"epochnanos\"")).anyMatch(r -> r.contains("\"types\":\"http\"")
                        && r.contains("\\/api\\/teapi\\/protocol\\/language\\/gets\\\",\\\"method\\\":\\\"POST\\\"") && r.contains("\\\"code\\\":200") && r.contains("RespBodyEnd"));
            } catch (java.io.IOException e) {
                return false;
            }
        }));
        session.server.stop(0);
    }
}
