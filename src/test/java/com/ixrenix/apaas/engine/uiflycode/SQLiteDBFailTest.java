package com.ixrenix.apaas.engine.uiflycode;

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

/** A page script's XPEFCSQLiteDB query that fails reaches the script's fail callback with its code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteDBFailTest {
    @Test
    public void aFailedQueryCallsTheScriptsFailCallback() throws Exception {
        SignedIn session = new SignedIn();
        try {
            session.loadBasicData();
            Activity page = session.openPage("services11_sql").get();
            assertTrue(texts(page).toString(), waitFor(page, "错查"));
            SignedIn.click(page, "错查");
            assertTrue(texts(page).toString(), waitFor(page, "查询失败：0"));
        } finally {
            session.server.stop(0);
        }
    }
}
