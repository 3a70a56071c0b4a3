package com.ixrenix.apaas.service.business;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A page script's integration flow (DyBizAPIRequest's event publish and result poll on the enterprise's ipaas address): the flow saves its record and the script shows its result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntegrateFlowTest {
    @Test
    public void pageScriptRunsTheFlow() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        LastLoginEntHistory ent = UserInfoDB.getLastLoginEntInfo(); // the enterprise lookup keeps its ipaas address too
        ent.ipaas = session.base;
        UserInfoDB.saveLastLoginEntInfo(ent);
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class); // the device is online
        android.net.NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Activity page = session.openPage("services9_flow").get();
        SignedIn.waitFor(page, "提交流程");
        SignedIn.click(page, "提交流程");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "SUCCEEDED：Flow Co"));
        assertTrue(session.post("/api/teapi/dy-biz/M_CUSTOMER/L_CUSTOMER_LIST", "{\"kx_customer\":{\"name\":\"Flow Co\"}}").toString().contains("Flow Co"));
        session.server.stop(0);
    }
}
