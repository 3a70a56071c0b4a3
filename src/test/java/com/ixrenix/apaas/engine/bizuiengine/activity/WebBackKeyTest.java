package com.ixrenix.apaas.engine.bizuiengine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry;
import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.apaas.engine.bizuiengine.action.RegisterDefaultActionKt;
import com.ixrenix.quarora.NativeRegister;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The back key on a served page with a web control, or on a switch page whose selected tab holds one: it first goes back in the control's history, then closes the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebBackKeyTest {
    SignedIn session;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    @Test
    public void backGoesBackInTheWebControlThenClosesThePage() throws Exception {
        Activity page = PageRequestActionsTest.opened(session, "engine13b_web", "Guide note");
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        shadowOf(web).pushEntryToHistory("https://example.com/guide.html"); // its address, then a link the user followed
        shadowOf(web).pushEntryToHistory("https://example.com/shelf.html");
        page.onBackPressed();
        assertEquals("https://example.com/guide.html", web.getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(SignedIn.waitFor(page::isFinishing));
    }

    @Test
    public void backOnASwitchPageGoesBackInTheSelectedTabsWebControl() throws Exception {
        session.loadBasicData();
        com.ixrenix.apaas.vm.VMService.INSTANCE.startup(); // the page types, controls and actions registered as the app does
        RegisterDefaultActionKt.registerDefaultAction();
        NativeRegister.register();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FormPageActivityEntry.INSTANCE.start(home, "engine13c_tabs");
        Activity tabs = Robolectric.buildActivity(FormSwitchPageActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(SignedIn.texts(tabs).toString(), SignedIn.waitFor(tabs, "Guide note"));
        WebView web = Screens.find(tabs.getWindow().getDecorView(), WebView.class);
        shadowOf(web).pushEntryToHistory("https://example.com/guide.html");
        shadowOf(web).pushEntryToHistory("https://example.com/shelf.html");
        tabs.onBackPressed();
        assertEquals("https://example.com/guide.html", web.getUrl());
        assertFalse(tabs.isFinishing());
        shadowOf(web).pushEntryToHistory("https://example.com/shelf.html");
        Screens.find(tabs.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class).setCurrentItem(1); // the second tab, without a web control
        tabs.onBackPressed();
        assertTrue(SignedIn.waitFor(tabs::isFinishing));
        assertEquals("https://example.com/shelf.html", web.getUrl()); // the first tab's control kept its page
    }
}
