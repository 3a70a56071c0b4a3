package com.ixrenix.quarora.aiphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.ixrenix.smartsfa.SignedIn;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.db.XwAiSdkSQLFunction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A shelf photo's SKU detection refused by the AI server while the SDK sees no network: its business log is kept on the device; the SDK's next start (the next login's), on Wi-Fi, sends it to the AI server and drops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AIBizLogTest {
    @Test
    public void keptLogIsSentAtTheNextStart() throws Exception {
        SignedIn s = new SignedIn();
        s.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup();
        var page = SignedIn.aiControl(s.base, "{\"type\":\"aiphoto\",\"code\":\"shelf\",\"title\":\"陈列照\",\"source\":\"1\",\"maxnumber\":\"3\",\"detecttype\":\"1\",\"nonblockingtips\":\"1\"}");
        SignedIn.pickFromAlbum(page, 1, 0);
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.waitFor(() -> !XwAiSdkSQLFunction.query(app, "0").isEmpty());
        assertTrue(backend.AiBizLogs.logs(s.server, "alice").isEmpty());

        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        XwAiSdk.getInstance().init(XwAiSdk.getInstance().getConfig()); // the next login starts the SDK again
        SignedIn.waitFor(() -> XwAiSdkSQLFunction.query(app, "0").isEmpty());
        assertEquals("shelfSyncDetect", backend.AiBizLogs.logs(s.server, "alice").get(0).get("useInterface").getAsString());
    }
}
