package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.PageActions9Test;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Page engine13_page: a script's XPEFCArrayControl.insertRows and moveRow, XPEFCSQLiteDB.saveObject, updateObject and deleteObject, System.getUniqueId from the server's id pool. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptObjects13Test {
    SignedIn session;
    Activity page;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = PageActions9Test.opened(session, "engine13_page", "插行");
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    @Test
    public void aScriptInsertsARowAndSwapsTwo() throws Exception {
        SignedIn.click(page, "插行");
        assertTrue(texts(page).toString(), waitFor(page, "行：Gamma，Delta，Beta，Alpha"));
    }

    @Test
    public void aScriptSavesUpdatesAndDeletesAnOfflineRow() throws Exception {
        SignedIn.click(page, "存对象");
        assertTrue(texts(page).toString(), waitFor(page, "存改：Cove Shop B，删后：0"));
    }

    @Test
    public void aScriptTakesAnIdFromTheServersPool() throws Exception {
        SignedIn.click(page, "取编号");
        assertTrue(texts(page).toString(), waitFor(page, "编号：取自号池"));
    }
}
