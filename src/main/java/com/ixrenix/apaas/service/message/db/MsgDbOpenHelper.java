/*
 * Opens the message database through the greenDAO-generated OpenHelper, passing the context, file
 * name and optional cursor factory straight to it.
 */
package com.ixrenix.apaas.service.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrenix.apaas.sendqueue.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class MsgDbOpenHelper extends DaoMaster.OpenHelper {

    public MsgDbOpenHelper(Context context, String name) {
        super(context, name);
    }

    public MsgDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Adds no migration of its own; an upgrade does only what the parent helper does.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
