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

/** A served page opened and left leaves its page probes in the log store: pagebegin with the page's code, then pageend; a submit of a page with a store input leaves the storeinput probe of its action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageProbeTest {
    @Test
    public void aPageLeavesItsBeginAndEndProbes() throws Exception {
        SignedIn session = signedIn();
        ActivityController<FormPageActivity2> page = session.openPage("engine12_rows");
        assertTrue(SignedIn.waitFor(page.get(), "Add rows"));
        page.pause().stop().destroy();
        File log = new File(page.get().getFilesDir(), "flylog.cache");
        SignedIn.waitFor(() -> probe(log, "pageend", "engine12_rows"));
        assertTrue(probe(log, "pagebegin", "engine12_rows"));
        session.server.stop(0);
    }

    @Test
    public void aSubmitOfAPageWithAStoreInputLeavesAStoreInputProbe() throws Exception {
        SignedIn session = signedIn();
        FormPageActivity2 page = session.openPage("engine12_store").get();
        assertTrue(SignedIn.waitFor(page, "Save"));
        SignedIn.click(page, "Save");
        SignedIn.waitFor(() -> probe(new File(page.getFilesDir(), "flylog.cache"), "storeinput", "a_engine12_save"));
        session.server.stop(0);
    }

    /** Signed in, the basic data downloaded, the log store this test's (FlyLog started afresh, as FlyLogTest does). */
    private static SignedIn signedIn() throws Exception {
        java.lang.reflect.Field inited = com.ixrenix.apaas.flylog.FlyLog.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(null, false);
        SignedIn session = new SignedIn();
        session.loadBasicData();
        return session;
    }

    /** Whether the log store holds a probe of the type that names what. */
    private static boolean probe(File log, String type, String what) {
        try {
            return java.util.Arrays.stream(new String(Files.readAllBytes(log.toPath())).split("\\{\"epochnanos\"")).anyMatch(r -> r.contains("\"types\":\"" + type + "\"") && r.contains(what));
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
