/*
 * Opens any SQLite file by full path while leaving the version number stored in that file as it
 * was. The helper always asks for version 1, and the create, upgrade and downgrade callbacks only
 * record the version they find. onOpen, which runs after the helper has written 1, puts the
 * recorded value back, so a file at version 5 goes to 1 and then back to 5.
 */
package com.ixrenix.databaseinspector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * Must be set through setContext before any constructor call, as every helper passes it to the
     * superclass.
     */
    static Context context ;
    public static void setContext(Context context) {
        DBOpenHelper.context = context;
    }

    private int originalVersion = -1;

    public DBOpenHelper(String fullPath) {
        super(context, fullPath, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db){ originalVersion = 0; }

    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion){ originalVersion = oldVersion; }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (originalVersion >= 0) {
            db.setVersion(originalVersion);
            originalVersion = -1;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) { originalVersion = oldVersion; }
}
