/*
 * Keeps one SQLite log file per day and appends snoop records to its log table. The companion
 * holds a single instance, built on first use: building it opens or creates the dated file through
 * SnoopDBOpenHelper and starts a background thread that deletes old snoop files. Callers use the
 * static saveSnoopContent, which forwards each record to that instance.
 */
package com.ixrenix.apaas.servicese.snoop.snoopdb

import com.ixrenix.apaas.servicese.snoop.SnoopBizContent
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.appDatabasePath
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster
import java.io.File
import java.util.Date

class SnoopDB private constructor() {
    companion object {
        private var snoopDB: SnoopDB = SnoopDB()
        fun saveSnoopContent(bizContent: SnoopBizContent) {
            snoopDB.saveSnoopContent(bizContent)
        }
    }
    private val sqLiteMaster: SQLiteMaster

    init {
        val dbName  = "Snoop-${Date().time.toString().formatTimestamp(DateFormat.yMd)}.db"
        val sqDB = SnoopDBOpenHelper(ApplicationContext.context
            , dbName
            , 1).writableDb
        sqLiteMaster = SQLiteMaster(sqDB)

        // 删除超过3天的Snoop日志库
        Dispatcher.thread {
            val currTime = Date().time
            val dir = File(appDatabasePath())
            val files = dir.listFiles { file ->
                var ret = false
                if (file.name.contains("Snoop")) {
                    // Deletes any file here whose name contains Snoop once it was last modified at
                    // least 3 days ago: 3 × 24 × 3600 × 1000 = 259,200,000 ms.
                    return@listFiles (currTime - file.lastModified() >= 3 * 24 * 3600 * 1000)
                }
                ret
            }
            for (f in files) {
                f.delete()
            }
        }
    }

    fun saveSnoopContent(bizContent: SnoopBizContent){
        try {
            // A failed insert is only printed, so a logging error never reaches the caller.
            sqLiteMaster.insert("log", bizContent.toMap())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
