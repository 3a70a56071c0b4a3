package com.ixrenix.apaas.engine.bizuiengine;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A served page's call, urllink, cachedatarequest, refresh, customrequest and smartrequest (both modes) actions; a page script's model logic request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageRequestActionsTest {
    SignedIn session;
    Activity page;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = opened(session, "engine9_actions", "Harbor Foods");
        waitFor(() -> Screens.find(page.getWindow().getDecorView(), EditText.class)).getText().append("Hill");
    }

    /** The basic data downloaded and the served page opened, showing the text. */
    public static Activity opened(SignedIn session, String pagecode, String shown) throws Exception {
        session.loadBasicData();
        Activity page = session.openPage(pagecode).get();
        assertTrue(texts(page).toString(), waitFor(page, shown));
        return page;
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    private boolean after(String button, String shown) throws Exception {
        SignedIn.click(page, button);
        return waitFor(page, shown);
    }

    @Test
    public void aCallReachesThePagesInterfaceAndALinkFillsItsTarget() throws Exception {
        assertTrue(texts(page).toString(), after("呼叫", "{word=Hill}"));
        assertTrue(texts(page).toString(), after("链接", "{query={q=Hill}, body={b={word=Hill}}}"));
    }

    @Test
    public void theLoadedRowsAreFilteredAndARefreshGoesOn() throws Exception {
        SignedIn.click(page, "筛选");
        assertTrue(texts(page).toString(), waitFor(() -> !texts(page).contains("Harbor Foods")) && texts(page).contains("Hill Market"));
        assertTrue(texts(page).toString(), after("刷新", "已刷新"));
    }

    @Test
    public void aCustomServiceFillsAControl() throws Exception {
        String todo = session.post("/api/teapi/workflow/flow/getmyprocesscount", "{}").getAsJsonObject("resp_data").get("todocount").getAsString();
        SignedIn.click(page, "查询"); // the service's own answer, whole
        assertTrue(texts(page).toString(), waitFor(page, "todocount=" + todo));
    }

    @Test
    public void aScriptRunsAModelLogicOnTheServer() throws Exception {
        android.net.ConnectivityManager cm = page.getSystemService(android.net.ConnectivityManager.class); // on line, as a phone reports it
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertTrue(texts(page).toString(), after("脚本", "服务端：Hill Market"));
    }

    @Test
    public void theAgentAnswersOnceAndStreamed() throws Exception {
        SignedIn.click(page, "智能");
        assertTrue(texts(page).toString(), waitFor(() -> texts(page).contains("B"))); // Hill Market's level
        SignedIn.click(page, "流式");
        assertTrue(texts(page).toString(), waitFor(() -> texts(page).contains("1"))); // one customer found
    }
}
