package com.ixrenix.apaas.vm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script's ReportModel.requestReport (the FlyCode object XPEFCReportModel that VMService registers): the report engine's data reaches the script, which writes its sum into a control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportScriptTest {
    @Test
    public void aScriptAddsUpTheReportsRows() throws Exception {
        SignedIn served = SignedIn.withBasicData(); // VMService registers its script objects before login opens the engine, as init() does
        Activity page = served.openPage("vm11_report_script").get();
        android.net.ConnectivityManager cm = page.getSystemService(android.net.ConnectivityManager.class); // on line, as a phone reports it
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertTrue(SignedIn.waitFor(page, "Add up the sales"));
        SignedIn.click(page, "Add up the sales");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "2 months: 2060"));
    }
}
