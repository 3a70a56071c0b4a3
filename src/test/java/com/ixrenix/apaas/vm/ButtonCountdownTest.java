package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A button that counts down once clicked (page vm14_countdown): its click handler runs, it shows the time left instead of its text, and when the time is up its oncountdownfinished handler runs and its text is back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ButtonCountdownTest {
    @Test
    public void theCountdownEndsInItsHandler() throws Exception {
        SignedIn served = SignedIn.withBasicData();
        FormPageActivity2 page = served.openPage("vm14_countdown").visible().get();
        assertTrue(SignedIn.waitFor(page, "Send code"));
        SignedIn.click(page, "Send code");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.texts(page).contains("Resend in 3s"));
        assertTrue(SignedIn.waitFor(page, "Code sent"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "The code can be sent again"));
        assertTrue(SignedIn.texts(page).toString(), !SignedIn.texts(page).toString().contains("Resend in"));
    }
}
