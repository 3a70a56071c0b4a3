package com.ixrenix.apaas.engine.bizuiengine;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page that the basic data lists but doesn't preload: opening it fetches its protocol by page code from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageLoad11Test {
    @Test
    public void aPageNotPreloadedIsFetchedWhenOpened() throws Exception {
        SignedIn session = new SignedIn();
        Activity page = PageActions9Test.opened(session, "engine11_lazy", "按需加载的页面");
        assertTrue(texts(page).toString(), texts(page).contains("按需页面"));
        session.server.stop(0);
    }
}
