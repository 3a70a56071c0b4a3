/*
 * Keeps a local record, keyed by mark ID, page code and day, of which flow pages have been marked,
 * in the offline table "flowStatus". All work runs on one single-thread executor shared by every
 * instance, so calls run in the order they are submitted. Because of that order, open() should be
 * called first so the table exists before any insert or query runs. Reads return their rows on the
 * main thread.
 */
package com.ixrenix.apaas.vm.scene.flowPage.db

import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.sqlite.TableColumn
import java.util.concurrent.Executors

/**
 * 流程页面状态的本地存储
 *
 */
class FlowStatusDB {

    companion object {
        /**
         * Shared across instances so table creation, inserts and selects never run at the same
         * time.
         */
        private val threadPool = Executors.newSingleThreadExecutor()
    }

    fun open() {
        threadPool.submit {
            if (!OfflineData.isTableExist("flowStatus")) {
                val columns = arrayOf(
                    TableColumn("markID", TableColumn.Type.TEXT, false, isNotNull = false, null),
                    TableColumn("pageCode", TableColumn.Type.TEXT, false, isNotNull = false, null),
                    TableColumn("saveDay", TableColumn.Type.TEXT, false, isNotNull = false, null),
                    TableColumn("status", TableColumn.Type.TEXT, false, isNotNull = false, null),
                )

                OfflineData.createTable("flowStatus", columns)

            }
        }
    }

    /**
     * Each call inserts a row with status fixed to "1", and insert failures are only printed.
     */
    fun saveStatus(markID: String, pageCode: String, saveDay: String) {
        threadPool.submit {
            val objectValue = mutableMapOf<String, String>(
                "markID" to markID,
                "pageCode" to pageCode,
                "saveDay" to saveDay,
                "status" to "1"
            )

            try {
                OfflineData.insertObject("flowStatus", objectValue)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The completion always runs on the main thread with (pageCode, status) pairs, or with an
     * empty list if the query fails.
     */
    fun getStatus(
        markID: String,
        saveDay: String,
        completion: (List<Pair<String?, String?>>) -> Unit
    ) {
        threadPool.submit {
            val result = mutableListOf<Pair<String?, String?>>()
            try {
                // 转义单引号，避免拼接 SQL 被注入
                val safeMarkID = markID.replace("'", "''")
                val safeSaveDay = saveDay.replace("'", "''")
                val sql =
                    "select pageCode, status from flowStatus where markID = '$safeMarkID' and saveDay = '$safeSaveDay'"
                val queryResult = OfflineData.execSelectSQL(sql)
                queryResult.forEach {
                    result.add(Pair(it["pageCode"], it["status"]))
                }


            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                Dispatcher.main {
                    completion(result)
                }
            }
        }
    }
}
