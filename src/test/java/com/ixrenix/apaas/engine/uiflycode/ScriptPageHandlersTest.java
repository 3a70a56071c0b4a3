package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.apaas.engine.core.persistence.PersModule;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.afollestad.materialdialogs.DialogAction;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script turning a tab board's card (XPEFCCombinedControl), running another handler with parameters (Page.runEvent), asking the user (Page.alert), reading a photo control's photos (XPEFCPhotoCtrlControl), taking a web control back (XPEFCWebViewControl), calling the tenant's global script (page type 1000). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptPageHandlersTest {
    SignedIn session;
    Activity page;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = PageRequestActionsTest.opened(session, "engine11_more", "卡片");
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    @Test
    public void aScriptTurnsTheTabBoardsCard() throws Exception {
        SignedIn.click(page, "卡片");
        assertTrue(texts(page).toString(), waitFor(page, "卡片：1/2") && texts(page).contains("3 orders"));
    }

    @Test
    public void aScriptRunsAnotherHandlerWithParameters() throws Exception {
        SignedIn.click(page, "运行事件");
        assertTrue(texts(page).toString(), waitFor(page, "事件：Hill"));
    }

    @Test
    public void aScriptAsksTheUserAndRunsTheChosenButtonsFunction() throws Exception {
        SignedIn.click(page, "确认框");
        StartApp.dialog("删除这条记录？").getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(texts(page).toString(), waitFor(page, "已删除"));
    }

    @Test
    public void aScriptReadsAPhotoControlsPhotos() throws Exception {
        SignedIn.click(page, "照片");
        assertTrue(texts(page).toString(), waitFor(page, "照片：1 " + session.base + "/oss/apaas/she/img/20251217/T1001/shelf.jpg")); // its day's place in the tenant's store
    }

    @Test
    public void aScriptTakesTheWebControlBack() throws Exception {
        android.webkit.WebView web = Screens.find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        org.robolectric.Shadows.shadowOf(web).pushEntryToHistory("http://127.0.0.1:8080/a.html"); // its address, then a link the user followed
        org.robolectric.Shadows.shadowOf(web).pushEntryToHistory("http://127.0.0.1:8080/b.html");
        SignedIn.click(page, "网页后退");
        assertTrue(texts(page).toString(), waitFor(page, "网页：true true") && web.getUrl().endsWith("/a.html"));
    }

    @Test
    public void aScriptCallsTheTenantsGlobalScript() throws Exception {
        new PersModule().onUserLogIn(UserInfo.Companion.getUserUniqueID()); // the next start: the engine opened with the downloaded protocols
        SignedIn.click(page, "全局");
        assertTrue(texts(page).toString(), waitFor(page, "全局：Hill"));
    }
}
