package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script's objects: XPEFCArrayControl appending a list's rows, DB saving into the offline table, XPEFCSQLiteDB inserting and querying with callbacks, Page opening a page with its parameters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptArrayDBPageTest {
    SignedIn session;
    Activity page;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = PageRequestActionsTest.opened(session, "engine10b_script", "加行");
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    @Test
    public void aScriptAppendsRowsToAList() throws Exception {
        SignedIn.click(page, "加行");
        assertTrue(texts(page).toString(), waitFor(page, "行数：2") && texts(page).contains("Beta Store"));
    }

    @Test
    public void aScriptSavesIntoTheOfflineTable() throws Exception {
        SignedIn.click(page, "写库");
        assertTrue(texts(page).toString(), waitFor(page, "本地：Zeta Local"));
    }

    @Test
    public void aScriptInsertsAndQueriesThroughTheSQLiteObject() throws Exception {
        SignedIn.click(page, "关系库");
        assertTrue(texts(page).toString(), waitFor(page, "关系库：Omega Depot"));
    }

    @Test
    public void aScriptOpensAPageWithItsParameters() throws Exception {
        SignedIn.click(page, "打开");
        Activity target = Robolectric.buildActivity(FormPageActivity2.class, waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertTrue(texts(target).toString(), waitFor(target, "收到：Hill"));
    }
}
