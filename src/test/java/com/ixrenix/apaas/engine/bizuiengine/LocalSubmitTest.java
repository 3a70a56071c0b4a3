package com.ixrenix.apaas.engine.bizuiengine;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.ixrenix.apaas.engine.pagecache.PageCacheManager;
import com.ixrenix.apaas.service.sendqueue.SendQueueService;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A served page's data submit on the device only (the logic's script runs there; the queued mode is QueuedPhotoSubmitTest's); the page's draft dropped once it is submitted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalSubmitTest {
    SignedIn session;
    Activity page;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        PageCacheManager.INSTANCE.updateAllPageCacheEnable(true); // the advanced settings' switch: the typed title is kept as the page's draft
        page = PageRequestActionsTest.opened(session, "engine12b_submit", "排队提交");
        Screens.find(page.getWindow().getDecorView(), EditText.class).getText().append("Shelf gap");
    }

    @After
    public void close() {
        SendQueueService.INSTANCE.destory();
        session.server.stop(0);
    }

    @Test
    public void aLocalSubmitRunsTheLogicOnTheDevice() throws Exception {
        SignedIn.click(page, "本机提交");
        assertTrue(texts(page).toString(), waitFor(page, "本机：Shelf gap"));
    }

    @Test
    public void aSubmittedPagesDraftIsDropped() throws Exception {
        assertTrue(cachedWithin(true));
        SignedIn.click(page, "本机提交");
        assertTrue(cachedWithin(false));
    }

    private static boolean cachedWithin(boolean want) throws Exception {
        for (int i = 0; i < 20; i++) if (cached() == want) return true;
        return false;
    }

    private static boolean cached() throws Exception {
        Boolean[] have = {null};
        PageCacheManager.INSTANCE.isHaveCache("engine12b_submit", isHave -> { have[0] = isHave; return kotlin.Unit.INSTANCE; });
        for (int i = 0; i < 50 && have[0] == null; i++) SignedIn.pump();
        return Boolean.TRUE.equals(have[0]);
    }
}
