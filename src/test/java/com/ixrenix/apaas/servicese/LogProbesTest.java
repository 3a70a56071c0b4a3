package com.ixrenix.apaas.servicese;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Probes in the log store: the app's server requests leave http probes in the log store (the listener QuaroraServicese hands the HTTP client): address, method, response code and the call's steps; a refused request's probe keeps what was sent and the server's answer (BizHttpInterceptor); a page script's call that throws leaves a throw probe with its cause. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogProbesTest {
    @Test
    public void aServerRequestLeavesItsHttpProbe() throws Exception {
        SignedIn session = signedIn();
        session.loadBasicData(); // as after login: the languages, model logics and offline tables fetched
        SignedIn.waitFor(() -> probe("http", "\\/api\\/teapi\\/protocol\\/language\\/gets\\\",\\\"method\\\":\\\"POST\\\"", "\\\"code\\\":200", "RespBodyEnd"));
        session.server.stop(0);
    }

    @Test
    public void aRefusedRequestsProbeKeepsWhatWasSentAndTheAnswer() throws Exception {
        SignedIn session = signedIn();
        Activity page = PageRequestActionsTest.opened(session, "services12b_fail", "保存"); // a script's save without the note's title
        android.net.ConnectivityManager cm = page.getSystemService(android.net.ConnectivityManager.class); // on line, as a phone reports it
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        SignedIn.click(page, "保存");
        assertTrue(SignedIn.waitFor(page, "必填项为空"));
        SignedIn.waitFor(() -> probe("http", "\\\"code\\\":400", "kx_s12b_note", "必填项为空"));
        session.server.stop(0);
    }

    @Test
    public void aScriptCallThatThrowsLeavesAThrowProbe() throws Exception {
        SignedIn session = signedIn();
        Activity page = PageRequestActionsTest.opened(session, "services12b_fail", "保存"); // the device reports no network
        SignedIn.click(page, "保存");
        assertTrue(SignedIn.texts(page).toString(), SignedIn.waitFor(page, "当前网络不可用"));
        SignedIn.waitFor(() -> probe("throw", "UnreachableException"));
        session.server.stop(0);
    }

    @Test
    public void aLocationProbeWithQuotesAndLineBreaksIsValidJson() throws Exception {
        com.ixrenix.smartsfa.SignedIn.camera();
        String content = new com.ixrenix.apaas.servicese.snoop.bizcontent.SnoopLocation("single", null, null, "Building \"A\"", "no fix\nretry").getContent();
        org.json.JSONObject record = new org.json.JSONObject(content);
        org.junit.Assert.assertEquals("Building \"A\"", record.getJSONObject("location").getString("addr"));
        org.junit.Assert.assertEquals("no fix\nretry", record.getString("exception"));
    }

    /** Signed in, the log store this test's (FlyLog started afresh, as FlyLogTest does). */
    private static SignedIn signedIn() throws Exception {
        java.lang.reflect.Field inited = com.ixrenix.apaas.flylog.FlyLog.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(null, false);
        return new SignedIn();
    }

    /** Whether the log store holds a probe of the type with all of what. */
    private static boolean probe(String type, String... what) {
        try {
            String kept = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "flylog.cache").toPath()));
            return Arrays.stream(kept.split("\\{\"epochnanos\"")).anyMatch(r -> r.contains("\"types\":\"" + type + "\"") && Arrays.stream(what).allMatch(r::contains));
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
