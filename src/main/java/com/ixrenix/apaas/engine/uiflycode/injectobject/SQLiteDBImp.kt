/*
 * Runs relational queries and record changes against the offline database for script code. Each
 * public method captures the current script thread with UIFlyCodeThread.escapeOperation, then
 * hands its input to a private handler. That handler does its work on Dispatcher.thread and calls
 * OfflineData. It then reports either a value or the caught exception through
 * mainThreadSuccessHandler or mainThreadFailHandler. The anonymous CompletionCallback passes that
 * outcome, together with the captured thread and the script's success, fail and completion values,
 * to the inherited successHandler or failHandler. Input is either one item (a SQL string or a
 * record map) or an array of such items; each handler first turns it into a list.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject

import com.ixrenix.apaas.FCValue
import com.ixrenix.apaas.FlyCodeAnnotation
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread
import com.ixrenix.apaas.engine.uiflycode.operation.SystemOperation
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.mainThreadFailHandler
import com.ixrenix.apaas.utils.mainThreadSuccessHandler

@FlyCodeAnnotation(name = "XPEFCSQLiteDB")
class SQLiteDBImp(
    callback: UIFlyCodeObjectCallback
) : UIFlyCodeObject<SystemOperation>(callback), BasicModelImp {
    /**
     * 查询关系型数据库
     *
     * @param obj 查询语句（数组或字符串）
     */
    @FlyCodeAnnotation(name = "exceQuery")
    fun exceQuery(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        // Captured on the calling thread before the work moves to Dispatcher.thread, because the
        // callbacks below run later and on another thread; the !! means a null here only throws
        // once a callback fires.
        val escapeThread = UIFlyCodeThread.escapeOperation()
        exceQueryHandler(
            obj,
            object : CompletionCallback<Any> {
                override fun successHandler(result: Any) {
                    // Forwards the query result unchanged, with the captured thread and the
                    // script's success and completion values.
                    successHandler(escapeThread!!, result, success, completion)
                }

                // Receives any exception thrown inside exceQueryHandler, including casts of bad
                // input and database errors.
                override fun failHandler(e: Exception) {
                    failHandler(escapeThread!!, e, fail, completion)
                }
            }
        )
    }

    /**
     * Collects every statement first and only then runs them one by one with
     * OfflineData.execSelectSQL, so a bad array element stops the call before any statement
     * executes.
     */
    private fun exceQueryHandler(sqls: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val result = mutableListOf<Any>()
                val notArray = mutableListOf<String>()
                // Only an array sets isArray; any input that is neither a string nor an array
                // leaves the statement list empty and ends up returning an empty list.
                val isArray = if (sqls is String) {
                    notArray.add(sqls)
                    false
                } else if (sqls.javaClass.isArray) {
                    (sqls as Array<*>).forEach {
                        // A non-string element throws ClassCastException, which the catch below
                        // reports through the fail path.
                        notArray.add(it as String)
                    }
                    true
                } else {
                    false
                }
                // Results keep input order: ["select a", "select b"] yields [rowsA, rowsB], while
                // the plain string "select a" yields just rowsA.
                notArray.forEach { sql ->
                    result.add(OfflineData.execSelectSQL(sql))
                }
                // 数组返回全部结果，字符串只返回第一条语句的结果
                mainThreadSuccessHandler(callback, if (isArray) result else (result.firstOrNull() as List<*>?) ?: emptyList<Any>())
            } catch (e: Exception) {
                // The stack trace is printed and the same exception is then passed to the fail
                // callback.
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * 操作数据库
     *
     * @param obj sql语句（数组或字符串）
     */
    @FlyCodeAnnotation(name = "exceModify")
    fun exceModify(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        // Same thread capture as in exceQuery; the callbacks below need it and run after the
        // background work finishes.
        val escapeThread = UIFlyCodeThread.escapeOperation()
        exceModifyHandler(
            obj,
            object : CompletionCallback<Any> {
                override fun successHandler(result: Any) {
                    successHandler(escapeThread!!, result, success, completion)
                }

                override fun failHandler(e: Exception) {
                    failHandler(escapeThread!!, e, fail, completion)
                }
            }
        )
    }

    /**
     * Unlike exceQueryHandler, this passes all collected statements to OfflineData in a single
     * execSQLs call instead of running them one at a time.
     */
    private fun exceModifyHandler(sqls: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val notArray = mutableListOf<String>()
                if (sqls is String) {
                    notArray.add(sqls)
                } else {
                    if (sqls.javaClass.isArray) {
                        (sqls as Array<*>).forEach {
                            notArray.add(it as String)
                        }
                    }
                }
                // Input that is neither a string nor an array reaches here as an empty list.
                OfflineData.execSQLs(notArray)
                // The success value is always true, so scripts get no per-statement results from a
                // modify call.
                mainThreadSuccessHandler(callback, true)
            } catch (e: Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * 添加关系型数据库表中一条数据
     *
     * @param obj {"__metaname": "数据表名",...}
     */
    @FlyCodeAnnotation(name = "insertObject")
    fun insertObject(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        // Same thread capture as the other entry points.
        val escapeThread = UIFlyCodeThread.escapeOperation()
        insertObjectHandler(
            obj,
            object : CompletionCallback<Any> {
                override fun successHandler(result: Any) {
                    successHandler(escapeThread!!, result, success, completion)
                }

                override fun failHandler(e: Exception) {
                    failHandler(escapeThread!!, e, fail, completion)
                }
            }
        )
    }

    /**
     * Groups records by table name and sends them to OfflineData.insertObjects in batches. A
     * single batch can hold only one record per table.
     */
    private fun insertObjectHandler(data: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val notArray = mutableListOf<Map<String, Any?>>()
                if (data is Map<*, *>) {
                    @Suppress("Unchecked_cast")
                    notArray.add(data as Map<String, Any?>)
                } else {
                    // Input that is neither a map nor an array yields no records, so insertObjects
                    // is called with an empty map and the call still reports true.
                    if (data.javaClass.isArray) {
                        (data as Array<*>).forEach {
                            @Suppress("Unchecked_cast")
                            notArray.add(it as Map<String, Any?>)
                        }
                    }
                }
                // Maps each table name to one record; map keys are unique, so a second record for
                // the same table forces a flush first.
                val result = mutableMapOf<String, Map<String, Any?>>()
                notArray.forEach {
                    // Working on a copy means removing __metaname leaves the caller's map
                    // untouched.
                    val temp = it.toMutableMap()
                    // A record with no __metaname, or a null one, is skipped; a non-string value
                    // throws ClassCastException and fails the whole call.
                    val name = (temp["__metaname"] as String?) ?: return@forEach
                    temp.remove("__metaname")
                    // For [A1, B1, A2, C1] the batch {A: A1, B: B1} is flushed when A2 arrives,
                    // and {A: A2, C: C1} is sent at the end.
                    if (result.containsKey(name)) {
                        // The cast only changes the static type; values that are not strings pass
                        // through without conversion.
                        OfflineData.insertObjects(result as Map<String, Map<String, String>>)
                        result.clear()
                    }
                    result[name] = temp
                }
                // Sends the remaining batch; earlier batches may already have been written if this
                // step throws.
                OfflineData.insertObjects(result as Map<String, Map<String, String>>)
                mainThreadSuccessHandler(callback, true)
            } catch (e: Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * 更新关系型数据库表中某一记录
     *
     * @param obj {"__metaname": "数据表名",...}
     */
    @FlyCodeAnnotation(name = "updateObject")
    fun updateObject(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        val escapeThread = UIFlyCodeThread.escapeOperation()
        updateObjectHandler(
            obj,
            object : CompletionCallback<Any> {
                override fun successHandler(result: Any) {
                    successHandler(escapeThread!!, result, success, completion)
                }

                override fun failHandler(e: Exception) {
                    failHandler(escapeThread!!, e, fail, completion)
                }
            }
        )
    }

    /**
     * Batches records exactly as insertObjectHandler does, but sends each batch to
     * OfflineData.updateObjects.
     */
    private fun updateObjectHandler(data: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val notArray = mutableListOf<Map<String, Any?>>()
                if (data is Map<*, *>) {
                    @Suppress("Unchecked_cast")
                    notArray.add(data as Map<String, Any?>)
                } else {
                    if (data.javaClass.isArray) {
                        (data as Array<*>).forEach {
                            @Suppress("Unchecked_cast")
                            notArray.add(it as Map<String, Any?>)
                        }
                    }
                }
                val result = mutableMapOf<String, Map<String, Any?>>()
                notArray.forEach {
                    val temp = it.toMutableMap()
                    val name = (temp["__metaname"] as String?) ?: return@forEach
                    temp.remove("__metaname")
                    if (result.containsKey(name)) {
                        OfflineData.updateObjects(result as Map<String, Map<String, String>>)
                        result.clear()
                    }
                    result[name] = temp
                }
                OfflineData.updateObjects(result as Map<String, Map<String, String>>)
                mainThreadSuccessHandler(callback, true)
            } catch (e: Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * 保存关系型数据库表，有则更新（需要添加主键），无则创建
     *
     * @param obj {"__metaname": "数据表名",...}
     */
    @FlyCodeAnnotation(name = "saveObject")
    fun saveObject(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        val escapeThread = UIFlyCodeThread.escapeOperation()
        saveObjectHandler(
            obj,
            object : CompletionCallback<Any> {
                override fun successHandler(result: Any) {
                    successHandler(escapeThread!!, result, success, completion)
                }

                override fun failHandler(e: Exception) {
                    failHandler(escapeThread!!, e, fail, completion)
                }
            }
        )
    }

    /**
     * Same batching as insertObjectHandler; each batch goes to OfflineData.insertOrReplaceObjects.
     */
    private fun saveObjectHandler(data: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val notArray = mutableListOf<Map<String, Any?>>()
                if (data is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    notArray.add(data as Map<String, Any?>)
                } else {
                    if (data.javaClass.isArray) {
                        (data as Array<*>).forEach {
                            @Suppress("UNCHECKED_CAST")
                            notArray.add(it as Map<String, Any?>)
                        }
                    }
                }
                val result = mutableMapOf<String, Map<String, Any?>>()
                notArray.forEach {
                    val temp = it.toMutableMap()
                    val name = (temp["__metaname"] as String?) ?: return@forEach
                    temp.remove("__metaname")
                    if (result.containsKey(name)) {
                        // Flushes the earlier batch before a second record for the same table
                        // replaces its slot in the map.
                        OfflineData.insertOrReplaceObjects(result as Map<String, Map<String, String>>)
                        result.clear()
                    }
                    result[name] = temp
                }
                OfflineData.insertOrReplaceObjects(result as Map<String, Map<String, String>>)
                mainThreadSuccessHandler(callback, true)
            } catch (e: Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * 删除关系型数据库表中某一记录
     *
     * @param obj {"__metaname": "数据表名",...}
     */
    @FlyCodeAnnotation(name = "deleteObject")
    fun deleteObject(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        val escapeThread = UIFlyCodeThread.escapeOperation()
        deleteObjectHandler(
            obj,
            object : CompletionCallback<Any> {
                override fun successHandler(result: Any) {
                    successHandler(escapeThread!!, result, success, completion)
                }

                override fun failHandler(e: Exception) {
                    failHandler(escapeThread!!, e, fail, completion)
                }
            }
        )
    }

    /**
     * Same batching as insertObjectHandler; each batch goes to OfflineData.deleteObjects, which
     * receives each record's remaining fields.
     */
    private fun deleteObjectHandler(data: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val notArray = mutableListOf<Map<String, Any?>>()
                if (data is Map<*, *>) {
                    @Suppress("Unchecked_cast")
                    notArray.add(data as Map<String, Any?>)
                } else {
                    if (data.javaClass.isArray) {
                        (data as Array<*>).forEach {
                            @Suppress("Unchecked_cast")
                            notArray.add(it as Map<String, Any?>)
                        }
                    }
                }
                val result = mutableMapOf<String, Map<String, Any?>>()
                notArray.forEach {
                    val temp = it.toMutableMap()
                    val name = (temp["__metaname"] as String?) ?: return@forEach
                    temp.remove("__metaname")
                    if (result.containsKey(name)) {
                        // Flushes the earlier batch before a second record for the same table
                        // overwrites its slot.
                        OfflineData.deleteObjects(result as Map<String, Map<String, String>>)
                        result.clear()
                    }
                    result[name] = temp
                }
                OfflineData.deleteObjects(result as Map<String, Map<String, String>>)
                mainThreadSuccessHandler(callback, true)
            } catch (e: Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }
}
