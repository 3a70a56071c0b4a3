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
import java.util.List;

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

    /** A database in write-ahead-log mode keeps its log and shared-memory files beside it: the inspector lists the database, not those files. */
    @Test
    public void listsNoWriteAheadLogFiles() throws Exception {
        SignedIn session = new SignedIn();
        session.loadBasicData();
        SQLiteDatabase wal = SQLiteDatabase.openOrCreateDatabase(FilePathUtilKt.appDatabasePath("visits.db"), null);
        wal.enableWriteAheadLogging();
        wal.execSQL("CREATE TABLE visit (id TEXT)");
        wal.execSQL("INSERT INTO visit VALUES ('V1')");
        assertTrue(new java.io.File(FilePathUtilKt.appDatabasePath("visits.db-wal")).exists());
        List<String> listed = Arrays.asList(DatabaseInspector.getDatabases());
        assertTrue(listed.toString(), listed.contains("visits.db") && !listed.contains("visits.db-wal") && !listed.contains("visits.db-shm"));
        wal.close();
        session.server.stop(0);
    }
}
