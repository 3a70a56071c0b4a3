/*
 * Holds one open helper for a named message database under the application context and hands out
 * greenDAO DAOs for the message, message time and unread tables.
 */
package com.ixrenix.apaas.service.message.db;

import android.database.sqlite.SQLiteDatabase;

import com.ixrenix.apaas.sendqueue.DaoMaster;
import com.ixrenix.apaas.sendqueue.DaoSession;
import com.ixrenix.apaas.service.message.model.MessageBeanDao;
import com.ixrenix.apaas.service.message.model.MessageTimeBeanDao;
import com.ixrenix.apaas.service.message.model.MessageUnreadBeanDao;
import com.ixrenix.apaas.utils.ApplicationContext;

public class MsgGDB {
    private MsgDbOpenHelper openHelper;

    public MsgGDB(String dbName) {
        openHelper = new MsgDbOpenHelper(ApplicationContext.Companion.getContext(), dbName, null);
    }

    public SQLiteDatabase getWritableDB() {
        // Opens the database on the first call, creating or upgrading it if needed; later calls
        // reuse the open instance.
        return openHelper.getWritableDatabase();
    }

    /**
     * Each call builds a fresh DaoMaster and session over the writable database, so DAOs from
     * separate getter calls do not share a session.
     */
    private DaoSession getDaoSession() {
        SQLiteDatabase writableDatabase = getWritableDB();
        DaoMaster daoMaster = new DaoMaster(writableDatabase);
        return daoMaster.newSession();
    }

    public MessageBeanDao getMsgGDao() {
        return getDaoSession().getMessageBeanDao();
    }

    public MessageTimeBeanDao getMsgTimeGDao() {
        return getDaoSession().getMessageTimeBeanDao();
    }

    public MessageUnreadBeanDao getMsgUnreadGDao() {
        return getDaoSession().getMessageUnreadBeanDao();
    }

    /**
     * Releases the database opened through getWritableDB.
     */
    public void close() {
        openHelper.close();
    }
}
