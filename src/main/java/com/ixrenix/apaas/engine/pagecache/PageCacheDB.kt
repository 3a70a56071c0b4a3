/*
 * Keeps one greenDAO session for the page cache, stored in a separate database file for each user.
 * Each exec call compares the stored user ID with the one now logged in. When they differ, it
 * closes the old database, opens the new user's file, and then passes the session to the callback.
 * Because exec is synchronized, switching databases never overlaps with a callback that is still
 * using the session.
 */
package com.ixrenix.apaas.engine.pagecache

import com.ixrenix.apaas.engine.db.DaoMaster
import com.ixrenix.apaas.engine.db.DaoSession
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.ApplicationContext

object PageCacheDB {


    class DB(val userUniqueID: String) {

        var daoSession: DaoSession? = null
            private set
        private var openHelper: DaoMaster.OpenHelper? = null

        fun open(): Boolean {
            try {

                val dbName = "PageCache-${userUniqueID}.db"
                openHelper = DaoMaster.DevOpenHelper(ApplicationContext.context,
                        dbName,null)
                // Getting writableDb can throw. The catch below then runs close(), which leaves
                // daoSession null.
                val db = openHelper!!.writableDb
                daoSession = DaoMaster(db).newSession()
                return true

            } catch (e: Exception) {
                e.printStackTrace()
            }
            close()
            return false
        }

        fun close() {
            daoSession?.clear()
            daoSession = null
            openHelper?.close()
            openHelper = null
        }
    }

    @Volatile
    private var currentDB: DB? = null

    @Synchronized
    fun exec(run: (daoSession: DaoSession?) -> Unit) {

        try {

            val userID = UserInfo.getUserUniqueID()

            // Reopen the database when the logged-in user changes
            if(currentDB?.userUniqueID != userID) {
                currentDB?.close()
                currentDB = DB(userID)
                currentDB?.open()
            }

            // If open() failed, currentDB is still set, so the callback runs with a null session.
            currentDB?.let { run(it.daoSession) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
