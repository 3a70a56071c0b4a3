package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.ixrenix.apaas.engine.bizuiengine.PageActions9Test;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script's Page.callEvent reaching the page's interface event with its parameters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptPage12Test {
    SignedIn session;

    @After
    public void close() {
        session.server.stop(0);
    }

    @Test
    public void aScriptCallsThePagesInterfaceEvent() throws Exception {
        session = new SignedIn();
        Activity page = PageActions9Test.opened(session, "engine12b_page", "脚本呼叫");
        Screens.find(page.getWindow().getDecorView(), EditText.class).getText().append("Hill");
        SignedIn.click(page, "脚本呼叫");
        assertTrue(texts(page).toString(), waitFor(page, "收到：Hill"));
    }
}
