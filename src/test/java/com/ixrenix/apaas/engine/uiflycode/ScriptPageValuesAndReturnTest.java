package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.apaas.engine.pagecache.PageCacheManager;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script's Page.setValues and getValues over several page values, Page.clearPageCache dropping the page's draft, the web control taken forward and reloaded (XPEFCWebViewControl), a photo's tags set (XPEFCPhotoCtrlControl.updateTag), Page.returnToPageCode and returnToPageCount closing the pages above. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptPageValuesAndReturnTest {
    SignedIn session;
    Activity page;

    @After
    public void close() {
        session.server.stop(0);
    }

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        PageCacheManager.INSTANCE.updateAllPageCacheEnable(true); // the advanced settings' switch: the page keeps its draft
        page = PageRequestActionsTest.opened(session, "engine12c_page", "取值");
    }

    private static boolean cached(boolean want) throws Exception {
        for (int i = 0; i < 20; i++) {
            Boolean[] have = {null};
            PageCacheManager.INSTANCE.isHaveCache("engine12c_page", isHave -> { have[0] = isHave; return kotlin.Unit.INSTANCE; });
            for (int j = 0; j < 50 && have[0] == null; j++) SignedIn.pump();
            if (Boolean.valueOf(want).equals(have[0])) return true;
        }
        return false;
    }

    private Activity next(Activity from) throws Exception {
        SignedIn.click(from, "下一页");
        Activity to = Robolectric.buildActivity(FormPageActivity2.class, waitFor(() -> shadowOf(from).getNextStartedActivity())).setup().get();
        assertTrue(waitFor(to, "脚本回首页"));
        return to;
    }

    @Test
    public void aScriptSetsAndReadsSeveralPageValuesAtOnce() throws Exception {
        SignedIn.click(page, "赋值");
        assertTrue(texts(page).toString(), waitFor(page, "已赋值"));
        SignedIn.click(page, "取值");
        assertTrue(texts(page).toString(), waitFor(page, "取得：North/South"));
    }

    @Test
    public void aScriptDropsThePagesDraft() throws Exception {
        Screens.find(page.getWindow().getDecorView(), EditText.class).getText().append("Draft");
        assertTrue(cached(true));
        SignedIn.click(page, "清缓存");
        assertTrue(cached(false));
    }

    @Test
    public void aScriptTakesTheWebControlForwardAndReloadsIt() throws Exception {
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        shadowOf(web).pushEntryToHistory("https://example.com/a.html"); // its address, a link the user followed, and back again
        shadowOf(web).pushEntryToHistory("https://example.com/b.html");
        web.goBack();
        SignedIn.click(page, "网页前进");
        assertTrue(texts(page).toString(), waitFor(page, "网页：false") && web.getUrl().endsWith("/b.html"));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void aScriptTagsAPhoto() throws Exception {
        SignedIn.click(page, "打标签");
        assertTrue(texts(page).toString(), waitFor(page, "标签：") && texts(page).toString().contains("缺货"));
    }

    @Test
    public void aScriptReturnsToAPageByItsCode() throws Exception {
        Activity second = next(page);
        Activity third = next(second);
        SignedIn.click(third, "脚本回首页");
        assertTrue(waitFor(() -> third.isFinishing() && second.isFinishing()));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aScriptReturnsByACountOfPages() throws Exception {
        Activity second = next(page);
        Activity third = next(second);
        Activity fourth = next(third);
        SignedIn.click(fourth, "脚本退两页");
        assertTrue(waitFor(() -> fourth.isFinishing() && third.isFinishing()));
        assertFalse(second.isFinishing());
    }
}
