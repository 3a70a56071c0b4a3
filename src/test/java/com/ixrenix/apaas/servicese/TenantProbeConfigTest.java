package com.ixrenix.apaas.servicese;

import static org.junit.Assert.assertEquals;

import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig;
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst;
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** Login's init data asks the tenant's probe config of the log server at the address of the enterprise's flyeye config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TenantProbeConfigTest {
    @Test
    public void probeConfigFromTheEnterprisesLogServer() throws Exception {
        SignedIn session = new SignedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("default", 0).edit().putString("multiplat_proxy_ip", session.base).commit();
        MultiPlatConfigConst.INSTANCE.initMultiPlatConfigIPPort();
        MultiPlatConfig.INSTANCE.refreshMultiPlatConfig("demo-east"); // the enterprise lookup saves its flyeye config
        ServiceLifecycleManager.INSTANCE.performOnUserLogin(); // as login ends: the account's tenant in the log probes
        FlyEye.INSTANCE.setProbeConfig(new HashMap<>());
        session.loadBasicData();
        assertEquals(true, FlyEye.INSTANCE.getProbeConfig().get("page"));
        session.server.stop(0);
    }
}
