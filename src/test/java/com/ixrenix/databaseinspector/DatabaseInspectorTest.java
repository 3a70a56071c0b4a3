package com.ixrenix.databaseinspector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.FilePathUtilKt;
import com.ixrenix.smartsfa.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The login opens the FlyCode engine, which points the database inspector at the app's databases: it lists them, their tables, and answers a select. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseInspectorTest {
    @Test
    public void listsTheUsersDatabaseAndRunsASelect() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        String db = "BizDB-" + UserInfo.Companion.getUserUniqueID() + ".db";
        assertTrue(Arrays.toString(DatabaseInspector.getDatabases()), Arrays.asList(DatabaseInspector.getDatabases()).contains(db));
        assertTrue(Arrays.asList(DatabaseInspector.getDatabaseTableNames(db)).contains("kx_sys_config"));
        assertArrayEquals(new String[] {"watermark"}, (String[]) DatabaseInspector.executeSQL(db, "SELECT syskey FROM kx_sys_config WHERE sysvalue = '0' AND syskey LIKE 'water%'").get("data"));
        session.server.stop(0);
    }

    @Test
    public void leavesTheDatabasesVersionAsItWas() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        String db = "BizDB-" + UserInfo.Companion.getUserUniqueID() + ".db";
        DatabaseInspector.getDatabases();
        DatabaseInspector.getDatabaseTableNames(db);
        SQLiteDatabase opened = SQLiteDatabase.openDatabase(FilePathUtilKt.appDatabasePath(db), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(Integer.MAX_VALUE, opened.getVersion());
        opened.close();
        session.server.stop(0);
    }
}
