package com.ixrenix.apaas.engine.bizuiengine;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.afollestad.materialdialogs.DialogAction;
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity;
import com.ixrenix.apaas.app.AppLoginNavigator;
import com.ixrenix.apaas.engine.bizuiengine.action.kickout.LoginNavigatorHolder;
import com.ixrenix.apaas.engine.persistence.QuaroraTranslator;
import com.ixrenix.apaas.servicese.BizContext;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormSwitchPageActivity2;
import com.ixrenix.smartsfa.SignedIn;
import com.ixrenix.smartsfa.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page that the basic data lists but doesn't preload: opening it, or its switch page's tab, fetches its protocol by page code from the server; a 401 on that fetch sends the user back to login; the downloaded language table gives a page's texts in the phone's language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageLoadTest {
    @Test
    public void aPageNotPreloadedIsFetchedWhenOpened() throws Exception {
        SignedIn session = new SignedIn();
        Activity page = PageRequestActionsTest.opened(session, "engine11_lazy", "按需加载的页面");
        assertTrue(texts(page).toString(), texts(page).contains("按需页面"));
        session.server.stop(0);
    }

    @Test
    public void aSwitchPagesSubPageNotPreloadedIsFetchedForItsTab() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        session.openPage("engine11_nav"); // registers the page types, controls and actions as the app does
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "engine11_tabs");
        Activity tabs = Robolectric.buildActivity(FormSwitchPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(texts(tabs).toString(), waitFor(tabs, "按需加载的页面") && texts(tabs).contains("对象"));
        session.server.stop(0);
    }

    @Test
    public void aPageFetchedAfterTheSessionEndedSendsTheUserToLogin() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        BizContext.Companion.setLogined(true); // as the login leaves it
        LoginNavigatorHolder.INSTANCE.register(new AppLoginNavigator()); // as init() registers it
        session.post("/api/auth/logout", "{}"); // the server ends the login
        Activity page = session.openPage("engine11_lazy").get();
        StartApp.dialog("请重新登录").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        session.server.stop(0);
    }

    @Test
    public void anEnterpriseThatLocalizesShowsPagesInThePhonesLanguage() throws Exception {
        SignedIn session = new SignedIn();
        LastLoginEntHistory ent = UserInfoDB.getLastLoginEntInfo();
        ent.localizing = "1"; // the enterprise's setting
        UserInfoDB.saveLastLoginEntInfo(ent);
        QuaroraTranslator.INSTANCE.build(); // as the engine's startup does
        Activity page = PageRequestActionsTest.opened(session, "engine11_nav", "原生");
        assertTrue(texts(page).toString(), texts(page).contains("Save") && !texts(page).contains("保存")); // the phone speaks English
        session.server.stop(0);
    }
}
