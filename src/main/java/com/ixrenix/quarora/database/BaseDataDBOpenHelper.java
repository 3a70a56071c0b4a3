/*
 * Opens the greenDAO database through DaoMaster.OpenHelper, letting the caller pick the file name
 * and an optional cursor factory; version upgrades go to the parent unchanged, with no migration
 * step of its own.
 */
package com.ixrenix.quarora.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrenix.quarora.daemon.location.model.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class BaseDataDBOpenHelper extends DaoMaster.OpenHelper {

    public BaseDataDBOpenHelper(Context context, String name) {
        super(context, name);
    }

    public BaseDataDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db,oldVersion,newVersion);
    }
}
