package com.ixrenix.apaas.engine.bizuiengine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.ixrenix.apaas.engine.bizuiengine.PageActions9Test;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The back key on a served page with a web control: it first goes back in the control's history, then closes the page. */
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
        Activity page = PageActions9Test.opened(session, "engine13b_web", "Guide note");
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        shadowOf(web).pushEntryToHistory("https://example.com/guide.html"); // its address, then a link the user followed
        shadowOf(web).pushEntryToHistory("https://example.com/shelf.html");
        page.onBackPressed();
        assertEquals("https://example.com/guide.html", web.getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(SignedIn.waitFor(page::isFinishing));
    }
}
