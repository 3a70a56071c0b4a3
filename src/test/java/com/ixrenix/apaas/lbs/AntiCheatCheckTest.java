package com.ixrenix.apaas.lbs;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.smartsfa.SignedIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** An enterprise whose mock-location mode is strict: a position found runs the anti-cheat probe (its native stand-in finds nothing), so the position reaches the caller and no blocking dialog shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AntiCheatCheckTest {
    @Test
    public void aStrictTenantsFixRunsTheProbe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn served = new SignedIn(); // the check is per signed-in user
        LastLoginEntHistory ent = UserInfoDB.getLastLoginEntInfo();
        ent.tenantraw = "{\"ui\":{\"mobile\":{\"mocklocationmode\":\"strict\"}}}";
        UserInfoDB.saveLastLoginEntInfo(ent);
        try {
            QuaroraLBSService.INSTANCE.initConfig(app); // as login does
            ActivityController<androidx.appcompat.app.AppCompatActivity> caller = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup();
            BaiduTenantLocationTest.locate(caller.get());
            String verdict = SignedIn.waitFor(() -> ShadowLog.getLogsForTag("AntiCheat").stream().map(l -> l.msg)
                    .filter(m -> m.startsWith("decide: mode=STRICT")).findFirst().orElse(null));
            assertTrue(verdict, verdict.contains("result=NORMAL") && verdict.contains("action=NONE"));
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown == null || !shown.isShowing());
            caller.destroy();
        } finally {
            UserInfoDB.saveLastLoginEntInfo(new LastLoginEntHistory());
            QuaroraLBSService.INSTANCE.initConfig(app);
            served.server.stop(0);
        }
    }
}
