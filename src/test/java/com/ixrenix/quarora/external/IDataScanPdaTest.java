package com.ixrenix.quarora.external;

import static org.junit.Assert.assertTrue;

import com.example.iscandemo.iScanInterface;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.bizuiengine.external.PageListenerRegister;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On an iData PDA (the action registered as init() registers it there), a page with the "iscan" interface gets the scan key's code: shown in its field and stored by its handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IDataScanPdaTest {
    @Test
    public void scanKeyCodeReachesPage() throws Exception {
        SignedIn served = new SignedIn();
        served.loadBasicData();
        PageListenerRegister.INSTANCE.registerExternalActions(IDataScanPdaAction.ACTION_CODE, new IDataScanPdaAction());
        FormPageActivity2 page = served.openPage("modules10b_pdascan").get();
        assertTrue(SignedIn.waitFor(page, "Scanned code"));
        iScanInterface.scan("6901234567892");
        assertTrue(SignedIn.waitFor(page, "6901234567892"));
        SignedIn.waitFor(() -> served.post("/api/teapi/dy-biz/M_PDASCAN/L_PDASCAN_LIST", "{\"kx_pdascan\":{}}").toString().contains("6901234567892"));
        served.server.stop(0);
    }
}
