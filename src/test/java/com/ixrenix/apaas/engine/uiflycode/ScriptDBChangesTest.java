package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.Switch;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.quarora.apaas.ui.activity.SettingActivity;
import com.ixrenix.smartsfa.R;
import com.ixrenix.smartsfa.Screens;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A page script's DB object updating and deleting rows of the offline table; the debug bar listing the offline SQL that the script ran. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptDBChangesTest {
    SignedIn session;

    @Before
    public void signIn() throws Exception {
        session = new SignedIn();
    }

    @After
    public void close() {
        session.server.stop(0);
    }

    private Activity edited() throws Exception {
        Activity page = PageRequestActionsTest.opened(session, "engine12b_db", "改库");
        SignedIn.click(page, "改库");
        assertTrue(texts(page).toString(), waitFor(page, "1 家：Harbor Foods Z"));
        return page;
    }

    @Test
    public void aScriptUpdatesAndDeletesOfflineRows() throws Exception {
        edited();
    }

    @Test
    public void theDebugBarListsTheOfflineSqlThatTheScriptRan() throws Exception {
        Switch develop = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.develop_switch);
        develop.setPressed(true);
        develop.performClick();
        Activity page = edited();
        waitFor(() -> Screens.find(page.getWindow().getDecorView(), FloatingActionButton.class)).performClick();
        SignedIn.click(page, "查看离线SQL");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("DELETE FROM kx_customer WHERE id=")));
    }
}
