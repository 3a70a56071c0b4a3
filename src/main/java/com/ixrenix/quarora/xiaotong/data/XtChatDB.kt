/*
 * Stores chat messages per user in a greenDAO SQLite database, which the shared companion instance
 * opens once when it is constructed. Queries and writes go through the session in dbTask, while
 * openHelper gives raw database access and closes the database.
 */
package com.ixrenix.quarora.xiaotong.data

import android.database.sqlite.SQLiteDatabase

import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.quarora.xiaotong.dao.ChatDBItemDao
import com.ixrenix.quarora.xiaotong.dao.DaoMaster
import com.ixrenix.quarora.xiaotong.dao.DaoSession

class XtChatDB {

    companion object {
        const val MSG_DB_NAME = "xt_assistant_msg.db"

        val db : XtChatDB = XtChatDB()
    }

    private lateinit var openHelper: DaoMaster.OpenHelper

    /**
     * Initialising this field runs openDB, which also assigns openHelper, so later calls find it
     * already set.
     */
    private  val dbTask : DaoSession = openDB()

    private fun openDB() : DaoSession {

        val context = ApplicationContext.context

        openHelper = DaoMaster.DevOpenHelper(context, MSG_DB_NAME)

        val db = openHelper.writableDb
        val daoMaster = DaoMaster(db)
        val daoSession = daoMaster.newSession()

        return daoSession
    }

    fun getWritableDB() : SQLiteDatabase{
        return openHelper.writableDatabase
    }

    fun close(){
        openHelper.close()
    }

    fun cleanDataByUser(user : String){

        val builder = dbTask.chatDBItemDao.queryBuilder()
        // Runs the delete in SQL without detaching cached entities from the session.
        builder.where(ChatDBItemDao.Properties.User.eq(user)).buildDelete()
            .executeDeleteWithoutDetachingEntities()
    }

    fun cleanData(){
        dbTask.chatDBItemDao.deleteAll()
    }

    fun loadMsgs(user : String) : List<ChatDBItem>{

        // Rows come back sorted by ascending Id, and a user with no rows gets an empty list.
        return dbTask.chatDBItemDao.queryBuilder()
            .where(ChatDBItemDao.Properties.User.eq(user))
            .orderAsc(ChatDBItemDao.Properties.Id)
            .list()
    }

    fun  addMsg(msg : ChatDBItem){
        dbTask.chatDBItemDao.insert(msg)
    }

}
