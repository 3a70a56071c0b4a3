package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.PageActions9Test;
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script's Page.setValues and getValues over several page values, Page.returnToPageCode and returnToPageCount closing the pages above. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptPage12cTest {
    SignedIn session;
    Activity page;

    @After
    public void close() {
        session.server.stop(0);
    }

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = PageActions9Test.opened(session, "engine12c_page", "取值");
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
