package com.ixrenix.apaas.servicese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ixrenix.apaas.servicese.refreshtoken.AutoRefreshToken;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/** The 5-minute token refresh that login's init data starts: its run swaps the token for a new one from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TokenRefreshTest {
    @Test
    public void initDataStartsTheRefresh() throws Exception {
        SignedIn session = new SignedIn();
        AutoRefreshToken.Companion.suspend(); // an earlier test's timer
        session.loadBasicData();
        Field f = AutoRefreshToken.class.getDeclaredField("timer");
        f.setAccessible(true);
        String old = TokenStore.INSTANCE.getToken();
        scheduled((Timer) f.get(null)).run(); // its run now rather than in 5 minutes
        String token = SignedIn.waitFor(() -> old.equals(TokenStore.INSTANCE.getToken()) ? null : TokenStore.INSTANCE.getToken());
        session.token = token;
        assertEquals(200, status(session));
        session.token = old;
        assertNotEquals(200, status(session));
        AutoRefreshToken.Companion.suspend();
        session.server.stop(0);
    }

    private static int status(SignedIn session) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(session.base + "/api/teapi/offline/servertime").openConnection();
        c.setRequestProperty("token", session.token);
        return c.getResponseCode();
    }

    /** The timer's one task (java.util keeps it private: read through Unsafe). */
    private static TimerTask scheduled(Timer timer) throws Exception {
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe u = (sun.misc.Unsafe) theUnsafe.get(null);
        Object queue = u.getObject(timer, u.objectFieldOffset(Timer.class.getDeclaredField("queue")));
        return ((TimerTask[]) u.getObject(queue, u.objectFieldOffset(queue.getClass().getDeclaredField("queue"))))[1];
    }
}
