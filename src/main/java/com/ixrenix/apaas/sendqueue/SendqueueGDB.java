/*
 * Opens the database once through SendQueueUpdateOpenHelper and builds DaoMaster, session and
 * SendQueueBeanDao on it, so the DAO and getWritableDB share one helper until close.
 */
package com.ixrenix.apaas.sendqueue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class SendqueueGDB {

    private SendQueueUpdateOpenHelper openHelper;

    SendQueueBeanDao sendQueueBeanDao;

    SendqueueGDB (Context sContext, String dbFileName) {
        // The application context keeps the helper from holding an Activity; a null factory uses
        // default cursors.
        openHelper = new SendQueueUpdateOpenHelper(sContext.getApplicationContext(), dbFileName, null);
        DaoMaster daoMaster = new DaoMaster(getWritableDB());
        DaoSession daoSession = daoMaster.newSession();
        sendQueueBeanDao = daoSession.getSendQueueBeanDao();
    }

    public SQLiteDatabase getWritableDB() {
        return openHelper.getWritableDatabase();
    }

    public SendQueueBeanDao getSqDao() {
        return sendQueueBeanDao;
    }

    public void close() {
        openHelper.close();
    }
}
