package com.ixrenix.apaas.engine.bizuiengine;

import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page stack: three pages opened by links, the third's return action naming the first page closes the two above it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageStackTest {
    private Activity next(Activity from, String button) throws Exception {
        SignedIn.click(from, button);
        Activity to = Robolectric.buildActivity(FormPageActivity2.class, waitFor(() -> shadowOf(from).getNextStartedActivity())).setup().get();
        assertTrue(waitFor(to, "页"));
        return to;
    }

    @Test
    public void aReturnToAPageCodeClosesThePagesAboveIt() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        Activity first = session.openPage("engine10b_stack1").get();
        assertTrue(waitFor(first, "下一页"));
        Activity second = next(first, "下一页");
        Activity third = next(second, "下一页");
        SignedIn.click(third, "回到第一页");
        assertTrue(waitFor(() -> third.isFinishing() && second.isFinishing()));
        assertFalse(first.isFinishing());
        session.server.stop(0);
    }

    @Test
    public void aReturnByCountClosesThatManyPages() throws Exception {
        SignedIn session = new SignedIn();
        Activity first = PageRequestActionsTest.opened(session, "engine11_back", "再开一页");
        Activity second = next(first, "再开一页");
        Activity third = next(second, "再开一页");
        SignedIn.click(third, "退两页");
        assertTrue(waitFor(() -> third.isFinishing() && second.isFinishing()));
        assertFalse(first.isFinishing());
        session.server.stop(0);
    }
}
