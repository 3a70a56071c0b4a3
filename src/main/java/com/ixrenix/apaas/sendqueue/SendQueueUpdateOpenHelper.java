/*
 * Opens the send-queue database through greenDAO's DaoMaster.OpenHelper and, after the base
 * upgrade step runs, hands the SendQueueBeanDao table to GreenDaoDBMigrationHelper when the schema
 * version grows.
 */
package com.ixrenix.apaas.sendqueue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

public class SendQueueUpdateOpenHelper extends DaoMaster.OpenHelper {

    public SendQueueUpdateOpenHelper(Context context, String name) {
        super(context, name);
    }

    public SendQueueUpdateOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        Log.d("SendQueue", "old version:" + oldVersion + " new version:"+ newVersion );
        // Migration runs only when the version actually increases; otherwise the call just logs
        // both versions.
        if (oldVersion < newVersion) {
            GreenDaoDBMigrationHelper.getInstance().migrate(
                    db,
                    SendQueueBeanDao.class
            );
        }
    }
}
