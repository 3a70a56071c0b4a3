package com.ixrenix.smart;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixrenix.apaas.UIFlyCodeEngine;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.InitDataCallback;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll;
import com.ixrenix.smart.widget.spu.SPUNativeRegister;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The FlyCode object Module (registered by init(), injected when the login opens the engine) answers a page script's permission check from the tenant's module definitions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleScriptTest {
    @Test
    public void moduleCheckPermissionFromTheDownloadedModules() throws Exception {
        SPUNativeRegister.register();
        SignedIn session = new SignedIn();
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID());
        EnginePersistence.register(SpuCoreControll.INSTANCE.initModuleProtocolManager(UserInfo.Companion.getUserUniqueID()));
        boolean[] loaded = {false};
        EnginePersistence.initBasicData(new InitDataCallback() {
            public void progressReport(float progress, String msg) { }
            public void progressReportFinished(Exception e) { loaded[0] = true; }
        });
        waitFor(() -> loaded[0] ? true : null);
        UIFlyCodeEngine.loadScript("function f(IN) { return {on: Module.checkPermission({modulekey: IN.k})}; }", "f.js");
        assertEquals(true, ((Map) UIFlyCodeEngine.callGlobalMethod("f", Map.of("k", "customervisit"))).get("on"));
        assertEquals(false, ((Map) UIFlyCodeEngine.callGlobalMethod("f", Map.of("k", "nomodule"))).get("on"));
        session.server.stop(0);
    }
}
