package com.ixrenix.apaas.engine;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.InitDataCallback;
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tenant's global script (page type 1000) that the first login downloads reaches the page scripts in that same session: the engine, opened at login before the download, loads it again at the base data's last step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalScriptReloadTest {
    @Test
    public void theGlobalScriptRunsAfterTheFirstDownload() throws Exception {
        SignedIn session = new SignedIn();
        new PersModule().onUserLogOut(); // no engine left open from an earlier user
        QuaroraEngine.INSTANCE.startup();
        ServiceLifecycleManager.INSTANCE.performOnUserLogin(); // login opens the engine: no global script stored yet
        boolean[] done = {false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { done[0] = true; }
        });
        for (int i = 0; i < 150 && !done[0]; i++) SignedIn.pump();
        Activity page = session.openPage("engine11_more").get();
        assertTrue(texts(page).toString(), waitFor(page, "卡片"));
        SignedIn.click(page, "全局");
        assertTrue(texts(page).toString(), waitFor(page, "全局：Hill"));
        session.server.stop(0);
    }
}
