package com.ixrenix.apaas.servicese;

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
        GlobalObservable.INSTANCE.postUpdate("onForeground", null);
        SignedIn.waitFor(() -> Math.abs(TrueTimeService.getTime() - System.currentTimeMillis()) < 60_000);
        session.server.stop(0);
    }
}
