package com.ixrenix.quarora.uiflycode;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.ixrenix.smartsfa.SignedIn;
import net.dalrezo.aidetect.XwAiSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A page script asks the AI server for a photo's AIGC check (AigcWork, registered by AINativeRegister); the refusal reaches its complete function. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AigcWorkTest {
    @Test
    public void scriptGetsTheChecksAnswer() throws Exception {
        SignedIn s = SignedIn.withBasicData();
        XwAiSdk.getInstance().init(new net.dalrezo.aidetect.Config.Builder(RuntimeEnvironment.getApplication()).account("alice").accessKey("AK-alice")
                .url(s.base).isUseUpdateJs(true).isUseOfflineQueue(false).build()); // as AIAuth does after login
        com.ixrenix.quarora.AINativeRegister.register();
        Activity page = s.openPage("ai11_aigc").get();
        assertTrue(SignedIn.waitFor(page, "开始检查"));
        SignedIn.click(page, "开始检查");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "100 识别失败"));
        s.server.stop(0);
    }
}
