package com.ixrenix.apaas.engine.bizuiengine;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.quarora.visittimeline.VisitTimeLineActivity;
import com.ixrenix.quarora.visittimeline.VisitTimeLineRegister;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Where a page goes: a link to a native screen by type with the link's values, a page opened by its title from a script, a link whose page code is an expression. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageLinksTest {
    SignedIn session;
    Activity page;

    @Before
    public void open() throws Exception {
        session = new SignedIn();
        page = PageRequestActionsTest.opened(session, "engine11_nav", "原生");
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    private Activity served(String button) throws Exception {
        SignedIn.click(page, button);
        Activity next = Robolectric.buildActivity(FormPageActivity2.class, waitFor(() -> shadowOf(page).getNextStartedActivity())).setup().get();
        assertTrue(texts(next).toString(), waitFor(next, "会话")); // engine11_objects
        return next;
    }

    @Test
    public void aLinkOpensANativeScreenWithItsValues() throws Exception {
        VisitTimeLineRegister.INSTANCE.register(); // as init() registers it
        SignedIn.click(page, "原生");
        Intent next = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(VisitTimeLineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Hill", next.getStringExtra("word"));
    }

    @Test
    public void aScriptOpensAPageByItsTitle() throws Exception {
        served("按名称");
    }

    @Test
    public void aLinksPageCodeIsWorkedOutByAnExpression() throws Exception {
        served("表达式");
    }
}
