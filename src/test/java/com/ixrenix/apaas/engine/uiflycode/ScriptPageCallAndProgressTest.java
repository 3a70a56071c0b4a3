package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A page script's Page.callEvent reaching the page's interface event with its parameters, Ctrl.setReadonly, XPEFCSQLiteDB.exceModify, XPEFCArrayControl's delete, update and getData, System.navinfo, Page.openProgress and closeProgress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptPageCallAndProgressTest {
    SignedIn session;
    Activity page;

    @After
    public void close() {
        session.server.stop(0);
    }

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = PageRequestActionsTest.opened(session, "engine12b_page", "脚本呼叫");
    }

    @Test
    public void aScriptCallsThePagesInterfaceEvent() throws Exception {
        Screens.find(page.getWindow().getDecorView(), EditText.class).getText().append("Hill");
        SignedIn.click(page, "脚本呼叫");
        assertTrue(texts(page).toString(), waitFor(page, "收到：Hill"));
    }

    @Test
    public void aScriptMakesAControlReadOnly() throws Exception {
        EditText word = Screens.find(page.getWindow().getDecorView(), EditText.class);
        assertTrue(word.isEnabled());
        SignedIn.click(page, "锁定");
        assertTrue(texts(page).toString(), waitFor(page, "只读：true") && !word.isEnabled());
    }

    @Test
    public void aScriptChangesTheOfflineTableBySql() throws Exception {
        SignedIn.click(page, "改关系库");
        assertTrue(texts(page).toString(), waitFor(page, "改后：Hill Market"));
    }

    @Test
    public void aScriptDeletesAndUpdatesListRows() throws Exception {
        SignedIn.click(page, "改行");
        assertTrue(texts(page).toString(), waitFor(page, "行：Alpha，Gamma Two") && !texts(page).contains("Beta"));
    }

    @Test
    public void aScriptReadsTheNavigationsPages() throws Exception {
        SignedIn.click(page, "导航");
        assertTrue(texts(page).toString(), waitFor(page, "导航：Workbench（customer_list），"));
    }

    @Test
    public void aScriptShowsAndClosesAProgress() throws Exception {
        SignedIn.click(page, "等待");
        assertTrue(texts(page).toString(), waitFor(page, "核对中"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing() && Screens.texts(progress.getWindow().getDecorView()).toString().contains("正在核对"));
        SignedIn.click(page, "完成");
        assertTrue(texts(page).toString(), waitFor(page, "已核对") && !progress.isShowing());
    }
}
