/*
 * Wraps the offlineDataManager of the current persistence instance, both for refreshing offline
 * data and for direct SQL and table access. The manual and interval refreshes run on a background
 * thread through Dispatcher.thread. The manual refresh posts progress and the final result back
 * through Dispatcher.main. A shared ReentrantLock lets only one interval update run at a time. The
 * SQL, insert, update and delete methods throw IllEnginePersistenceException when no persistence
 * instance exists, and let manager exceptions reach the caller. The update-check and table helpers
 * return false instead, and the name-based update swallows errors.
 */
package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.exception.IllEnginePersistenceException
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineManagerUpdateCallback
import com.ixrenix.apaas.engine.persistence.offlinedata.checkOfflineDataNeedIntevalUpdates
import com.ixrenix.apaas.engine.persistence.offlinedata.mauallyUpdateOfflineData
import com.ixrenix.apaas.engine.persistence.offlinedata.updateOfflineDataByInterval
import com.ixrenix.apaas.engine.persistence.offlinedata.updateOfflineDataByNames
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.sqlite.TableColumn

import java.util.concurrent.locks.ReentrantLock

/**
 * 离线数据管理器
 */
object OfflineData {
    /**
     * Only updateOfflineDataByInterval uses this lock, so an overlapping interval run is skipped,
     * not queued; the manual and name-based updates ignore it.
     */
    private val lock = ReentrantLock()
    /**
     * 手动更新离线数据
     * @param callback 回调
     */
    fun checkOfflineDataManually(callback: OfflineManagerUpdateCallback) {
        if (EnginePersistence.enginePersistence == null) return
        // Captured before switching threads, so the background work uses the instance seen at call
        // time.
        val enginePersistence = EnginePersistence.enginePersistence!!
        Dispatcher.thread {
            try {
                // The manager reports progress through this listener, and each report is posted to
                // the main thread before it reaches the callback.
                enginePersistence.offlineDataManager.mauallyUpdateOfflineData { currentProgress, totalProgress ->
                    Dispatcher.main {
                        callback.updateProgress(
                            currentProgress.toInt(),
                            totalProgress.toInt()
                        )
                        // Completion is taken from the progress values. For example, a report of 5
                        // of 5 (or 6 of 5) sends updateProgressFinished(null) right after
                        // updateProgress. With a total of 0, the first report of 0 already
                        // finishes. Both values are compared after toInt.
                        if (currentProgress.toInt() >= totalProgress.toInt()) {
                            callback.updateProgressFinished(null)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                Dispatcher.main {
                    callback.updateProgressFinished(e)
                }
            }
        }
    }

    /**
     * 按名称更新离线数据
     *
     * @param names offline name
     */
    fun updateOfflineDataByNames(names: Array<String>) {
        if (EnginePersistence.enginePersistence == null) return
        val enginePersistence = EnginePersistence.enginePersistence!!
        try {
            // Runs synchronously on the calling thread, and failures are only printed, so the
            // caller gets no signal of an error.
            enginePersistence.offlineDataManager.updateOfflineDataByNames(names)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 检查离线数据是否需要按间隔更新
     *
     * @return true:需要更新
     */
    fun checkOfflineDataNeedIntevalUpdate(): Boolean {
        if (EnginePersistence.enginePersistence == null) return false
        val enginePersistence = EnginePersistence.enginePersistence!!
        try {
            // A failing check is reported as false, so an error counts as no update needed.
            return enginePersistence.offlineDataManager.checkOfflineDataNeedIntevalUpdates()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 按间隔更新离线数据
     */
    fun updateOfflineDataByInterval() {
        if (EnginePersistence.enginePersistence == null) return
        val enginePersistence = EnginePersistence.enginePersistence!!
        // Fast exit before starting a thread when a run already holds the lock. isLocked is only a
        // snapshot, so the tryLock below is the real guard.
        if (lock.isLocked) return
        //线程保护 拿不到锁则跳过本次更新
        Dispatcher.thread {
            // tryLock does not wait: if another thread took the lock after the isLocked check,
            // this run is silently dropped.
            if (lock.tryLock()) {
                try {
                    enginePersistence.offlineDataManager.updateOfflineDataByInterval()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // Released after the catch so that a later interval call can run again; update
                // exceptions are caught above before reaching this line.
                lock.unlock()
            }
        }
    }

    /**
     * 执行查询语句
     *
     * @param sql sql
     * @return data
     */
    @Throws(Exception::class)
    fun execSelectSQL(sql: String): List<Map<String, String?>> {
        // Rows come back as maps of column name to nullable string value; exceptions from the
        // manager propagate unchanged.
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        return EnginePersistence.enginePersistence!!.offlineDataManager.execSelectSQL(sql)
    }

    /**
     * 执行sql
     *
     * @param sql sql
     */
    @Throws(Exception::class)
    fun execSQL(sql: String) {
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        EnginePersistence.enginePersistence!!.offlineDataManager.execSQL(sql)
    }

    /**
     * 执行一串sql
     *
     * @param sqls sqls
     */
    @Throws(Exception::class)
    fun execSQLs(sqls: List<String>) {
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        // The whole list is handed to the manager in one call; order and batching are up to the
        // manager.
        return EnginePersistence.enginePersistence!!.offlineDataManager.execSQLs(sqls)
    }

    /**
     * 手动插入记录或更新记录
     *
     * @param objectName 表名
     * @param map 记录
     */
    @Throws(Exception::class)
    fun insertOrReplaceObject(objectName: String, map: Map<String, String>) {
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        // The record map goes to the manager as given, column name to string value.
        EnginePersistence.enginePersistence!!.offlineDataManager.insertOrReplaceObject(objectName, map)
    }

    /**
     * 手动插入/更新记录
     *
     * @param maps 表名 ---> 记录
     */
    @Throws(Exception::class)
    fun insertOrReplaceObjects(maps: Map<String, Map<String, String>>) {
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        // Each key is a table name and each value one record for that table, so each table gets
        // one record per call.
        EnginePersistence.enginePersistence!!.offlineDataManager.insertOrReplaceObjects(maps)
    }

    /**
     * 插入记录
     *
     * @param objectName 表名
     * @param map 记录
     */
    @Throws(Exception::class)
    fun insertObject(objectName: String, map: Map<String, String>) {
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        EnginePersistence.enginePersistence!!.offlineDataManager.insertObject(objectName, map)
    }

    /**
     * 插入一些记录
     *
     * @param maps 表名 ---> 记录
     */
    @Throws(Exception::class)
    fun insertObjects(maps: Map<String, Map<String, String>>) {
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        EnginePersistence.enginePersistence!!.offlineDataManager.insertObjects(maps)
    }

    /**
     * 更新对象
     *
     * @param objectName 表名
     * @param record 整行数据部分（整行属性名 -> 值）
     */
    @Throws(Exception::class)
    fun updateObject(objectName: String, record: Map<String, String>) {
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        EnginePersistence.enginePersistence!!.offlineDataManager.updateObject(objectName, record)
    }

    /**
     * 更新数据
     *
     * @param maps 表名 ---> 记录
     */
    @Throws(Exception::class)
    fun updateObjects(maps: Map<String, Map<String, String>>) {
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        EnginePersistence.enginePersistence!!.offlineDataManager.updateObjects(maps)
    }

    /**
     * 删除记录
     *
     * @param objectName 表名
     * @param condition 条件集合
     */
    @Throws(Exception::class)
    fun deleteObject(objectName: String, condition: List<Map<String, String>>) {
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        // Delegates to the manager's deleteObjects, with the table name and the list of condition
        // maps.
        EnginePersistence.enginePersistence!!.offlineDataManager.deleteObjects(objectName, condition)

    }

    /**
     * 删除大量记录
     *
     * @param maps 表名 ---> 数据
     */
    @Throws(Exception::class)
    fun deleteObjects(maps: Map<String, Map<String, String>>) {
        if (EnginePersistence.enginePersistence == null) throw IllEnginePersistenceException()
        // Table name maps to a single condition or record map, one per table.
        EnginePersistence.enginePersistence!!.offlineDataManager.deleteObjects(maps)
    }

    /**
     * 获取表信息
     *
     * @param tableName 表名
     * @return 当前表的列的信息
     */
    fun getColumnsInfo(tableName: String): List<TableColumn> {
        return if (EnginePersistence.enginePersistence == null) {
            // This branch throws, so the if-expression's value is always the manager result from
            // the else branch.
            throw IllEnginePersistenceException()
        } else {
            EnginePersistence.enginePersistence!!.offlineDataManager.getColumnsInfo(tableName)
        }
    }

    /**
     * 检查表是否存在
     *
     * @param tableName 表名
     * @return 是否存在
     */
    fun isTableExist(tableName: String): Boolean {
        if (EnginePersistence.enginePersistence == null) return false
        // Returns false when persistence is missing, which reads the same as the table not
        // existing.
        return  EnginePersistence.enginePersistence!!.offlineDataManager.isTableExist(tableName)
    }

    /**
     * 创建表
     *
     * @param tableName 表名
     * @param tableColumns 需要创建的表的列的信息
     * @return 创建结果
     */
    fun createTable(tableName: String, tableColumns: Array<TableColumn>): Boolean {
        return if (EnginePersistence.enginePersistence == null) {
            false
        } else {
            // False here may mean no persistence instance as well as a failed creation.
            EnginePersistence.enginePersistence!!.offlineDataManager.createTable(tableName, tableColumns)
        }
    }
}
