package com.ixrenix.apaas.engine.bizuiengine;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** A served page opened and left leaves its page probes in the log store: pagebegin with the page's code, then pageend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageProbeTest {
    @Test
    public void aPageLeavesItsBeginAndEndProbes() throws Exception {
        java.lang.reflect.Field inited = com.ixrenix.apaas.flylog.FlyLog.class.getDeclaredField("inited"); // the log store of an earlier test in this JVM: this test's one, as FlyLogTest does
        inited.setAccessible(true);
        inited.set(null, false);
        SignedIn session = new SignedIn();
        session.loadBasicData();
        ActivityController<FormPageActivity2> page = session.openPage("engine12_rows");
        assertTrue(SignedIn.waitFor(page.get(), "Add rows"));
        page.pause().stop().destroy();
        File log = new File(page.get().getFilesDir(), "flylog.cache");
        SignedIn.waitFor(() -> probe(log, "pageend"));
        assertTrue(probe(log, "pagebegin"));
        session.server.stop(0);
    }

    /** Whether the log store holds a probe of the type for the page. */
    private static boolean probe(File log, String type) {
        try {
            return java.util.Arrays.stream(new String(Files.readAllBytes(log.toPath())).split("\\{\"epochnanos\"")).anyMatch(r -> r.contains("\"types\":\"" + type + "\"") && r.contains("engine12_rows"));
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
