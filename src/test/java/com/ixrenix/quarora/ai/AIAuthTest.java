package com.ixrenix.quarora.ai;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixrenix.apaas.android.login.userlogin.data.UserConfig;
import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import net.dalrezo.aidetect.XwAiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** After login the home screen sets up the AI SDK from the tenant's AI account in the user config; the AI server refuses the expired tenant. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIAuthTest {
    @Test
    public void homeStartsTheAiSdkWithTheTenantsAccount() throws Exception {
        com.tencent.mmkv.MMKV.initialize(org.robolectric.RuntimeEnvironment.getApplication()); // as init() does
        SignedIn session = new SignedIn();
        session.loadBasicData();
        UserConfig.load.syncConfig(); // what the login does before it opens the home screen
        Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup();
        waitFor(() -> XwAiSdk.getInstance().getConfig() != null && "east-ai".equals(XwAiSdk.getInstance().getConfig().getAccount()) ? true : null);
        waitFor(() -> XwAiSdk.getInstance().checkInit().startsWith("AI初始化失败") ? true : null);
        assertTrue(XwAiSdk.getInstance().getConfig().getUrl().equals(session.base));
        session.server.stop(0);
    }

    /** After login home starts the AI SDK with alice's account code; an AI control's add cell shows the AI server's refusal of the expired tenant. */
    @Test
    public void anAiControlShowsTheServersRefusal() throws Exception {
        com.tencent.mmkv.MMKV.initialize(org.robolectric.RuntimeEnvironment.getApplication()); // as init() does
        SignedIn session = new SignedIn();
        session.loadBasicData();
        UserConfig.load.syncConfig(); // what the login does before it opens the home screen
        Robolectric.buildActivity(ViewPagerIndicatorActivity.class).setup();
        SignedIn.aiControl(null, "{\"type\":\"aiscenephoto\",\"code\":\"scene\",\"title\":\"场景照\"}");
        String shown = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("AI初始化失败:服务到期"));
        session.server.stop(0);
    }
}
