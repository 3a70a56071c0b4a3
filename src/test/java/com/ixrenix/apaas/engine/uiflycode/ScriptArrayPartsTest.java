package com.ixrenix.apaas.engine.uiflycode;

import static com.ixrenix.smartsfa.SignedIn.texts;
import static com.ixrenix.smartsfa.SignedIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixrenix.apaas.engine.bizuiengine.PageRequestActionsTest;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script hides a table's column (XPEFCArrayColControl, page engine12_columns) and a control of one list row (XPEFCArrayRowControl, page engine12_rows), and reads their hidden state back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptArrayPartsTest {
    @Test
    public void aScriptHidesATableColumn() throws Exception {
        SignedIn session = new SignedIn();
        Activity page = PageRequestActionsTest.opened(session, "engine12_columns", "Rye Bread");
        assertTrue(texts(page).toString(), texts(page).containsAll(java.util.List.of("Cost", "11")));
        SignedIn.click(page, "Hide cost");
        assertTrue(texts(page).toString(), waitFor(page, "cost hidden: true"));
        assertFalse(texts(page).toString(), texts(page).contains("Cost") || texts(page).contains("11"));
        session.server.stop(0);
    }

    @Test
    public void aScriptHidesAControlOfOneListRow() throws Exception {
        SignedIn session = new SignedIn();
        Activity page = PageRequestActionsTest.opened(session, "engine12_rows", "Add rows");
        SignedIn.click(page, "Add rows");
        assertTrue(texts(page).toString(), waitFor(page, "Empty") && texts(page).contains("Dusty"));
        SignedIn.click(page, "Hide note");
        assertTrue(texts(page).toString(), waitFor(page, "note hidden: true"));
        assertTrue(texts(page).toString(), texts(page).contains("Dusty") && !texts(page).contains("Empty"));
        session.server.stop(0);
    }
}
