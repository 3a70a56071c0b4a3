package com.ixrenix.apaas.servicese;

import android.os.SystemClock;

import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The server time kept by the app is set again from the server when the app comes back to the foreground after login's init data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerTimeTest {
    @Test
    public void foregroundSyncsTheServerTime() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData(); // its end resumes the server-time service
        BizContext.Companion.setLogined(true); // as login leaves it
        TrueTimeService.adjustTime(System.currentTimeMillis() - 3_600_000); // a stale sync, an hour behind
        long before = System.currentTimeMillis(); // the stand-in server's clock (same JVM) before the sync is asked
        long elapsedBefore = SystemClock.elapsedRealtime(); // the clock the kept time runs on since its sync
        GlobalObservable.INSTANCE.postUpdate("onForeground", null);
        // Synced: the server's answer was read after `before` and by now, and has run on by at most the elapsed time since.
        SignedIn.waitFor(() -> {
            long kept = TrueTimeService.getTime();
            return kept >= before && kept <= System.currentTimeMillis() + (SystemClock.elapsedRealtime() - elapsedBefore);
        });
        session.server.stop(0);
    }
}
