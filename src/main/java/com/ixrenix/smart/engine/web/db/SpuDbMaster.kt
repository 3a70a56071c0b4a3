/*
 * Wraps a greenDAO Database with helpers that build SQL strings for transactions, insert, update,
 * delete and select, then pass them to execSQL or rawQuery. Inserts, updates and map-based deletes
 * bind values through ? placeholders, while table names, column names and string conditions are
 * concatenated as given. Select results reach callers row by row through SelectCallback, as a list
 * of column-name maps, or through a CursorWrapper, and each cursor is closed once reading ends,
 * even on error. changeCount reads SQLite's changes(), which reports rows touched by the latest
 * write on the same connection.
 */
package com.ixrenix.smart.engine.web.db

import android.database.Cursor
import org.greenrobot.greendao.database.Database

class SpuDbMaster(private val database:Database)  {
    /**
     * Each constant carries the SQL verb placed before into in the statement that insert builds.
     */
    private enum class InsertType(var sqlPrefix:String) {
        Insert("insert"),
        InsertOrRepleace("insert or replace"),
        InsertOrIgnore("insert or ignore")
    }

    /** 事务接口 */
    interface TransactionCallback {
        fun exec(dbMaster: SpuDbMaster)
    }

    interface SelectCallback {
        fun currentRow(cursor: Cursor)
    }

    /**
     * Runs the callback inside one transaction that is marked successful only if the callback
     * returns normally, so a thrown exception leaves it unmarked; endTransaction runs in every
     * case before the caught exception is rethrown unchanged.
     */
    fun execTransaction(callback: TransactionCallback) {
        var e:Exception? = null
        try {
            database.beginTransaction()
            callback.exec(this)
            database.setTransactionSuccessful()
        }
        catch (ex:Exception) {
            e = ex
        }
        finally {
            database.endTransaction()
            if (e != null) throw e
        }
    }

    fun execSQL(sql:String) {
        database.execSQL(sql)
    }

    fun dropTable(tableName:String) {
        val sql = "drop table if exists $tableName"
        database.execSQL(sql)
    }

    /**
     * Keys give column names in iteration order and values bind to matching ? marks, e.g.
     * mapOf("a" to 1, "b" to null) on table t gives insert into t ( a, b ) values ( ?, ? ) with
     * [1, null]; an empty map makes reduce throw.
     */
    private fun insert(tableName:String, type: InsertType, values: Map<String, Any?>) {
        val arr = values.keys.toTypedArray()
        val columns = arr.reduce { prev, current -> "$prev, $current" }
        val placeholder = arr.map { "?" }.reduce { prev, current -> "$prev, $current" }
        val valueArray = arr.map { values[it] }.toTypedArray()
        val sql = "${type.sqlPrefix} into $tableName ( $columns ) values ( $placeholder )"
        database.execSQL(sql, valueArray)
    }

    fun insertOrReplace(tableName:String, values: Map<String, Any?>) {
        insert(tableName, InsertType.InsertOrRepleace, values)
    }

    fun insertOrIgnore(tableName:String, values: Map<String, Any?>) {
        insert(tableName, InsertType.InsertOrIgnore, values)
    }

    fun insert(tableName:String, values: Map<String, Any?>) {
        insert(tableName, InsertType.Insert, values)
    }

    /**
     * Set values are bound first, then condition values, matching the order of ? marks, e.g.
     * values {x:1} and conditions {id:5, k:"a"} give update T set x = ? where id = ? and k = ?
     * with [1, 5, "a"]; either map being empty makes reduce throw.
     */
    fun update(tableName:String, values: Map<String, Any?>, conditions: Map<String, Any?>) {
        val valueKeys = values.keys.toTypedArray()
        val conditionKeys = conditions.keys.toTypedArray()

        val valueArray = (valueKeys.map{values[it]} + conditionKeys.map{conditions[it]}).toTypedArray()
        val valuesStr = valueKeys.map{"${it} = ?"}.reduce{prev, current -> "$prev, $current"}
        val conditionStr = conditionKeys.map{"${it} = ?"}.reduce{prev, current -> "$prev and $current"}
        val sql = "update $tableName set $valuesStr where $conditionStr"
        database.execSQL(sql, valueArray)
    }
    
    /**
     * With null or empty conditions every row of the table is deleted; otherwise each key becomes
     * an equality test joined with and, values bound in key order. JvmOverloads also gives Java
     * callers a delete(tableName) form.
     */
    @JvmOverloads
    fun delete(tableName:String, conditions: Map<String, Any?>? = null) {
        if (conditions == null || conditions.isEmpty()) {
            val sql = "delete from $tableName"
            database.execSQL(sql)
            return
        }

        val conditionKeys = conditions.keys.toTypedArray()
        val conditionValues = conditionKeys.map{conditions[it]}.toTypedArray()
        val conditionStr = conditionKeys.map{ "${it} = ?" }.reduce{ prev, current -> "$prev and $current" }
        val sql = "delete from $tableName where $conditionStr"
        database.execSQL(sql, conditionValues)
    }

    /**
     * The condition is inserted verbatim after where, so it must already be valid SQL, such as the
     * strings IN and allAnd produce.
     */
    fun delete(tableName:String, condition:String) {
        val sql = "delete from $tableName where $condition"
        database.execSQL(sql)
    }

    /**
     * Null or empty columns give select *, and a null or empty condition drops the where clause,
     * e.g. table t, columns [a, b] and condition a = 1 give select a, b from t where a = 1.
     */
    private fun assembleSelect(fromStr:String, columns: Array<String>? = null, condition:String? = null):String{
        var sql = columns?.let { if (columns.isNotEmpty()) "select ${columns.reduce{prev, current -> "$prev, $current"}} " else "select * " } ?: "select * "
        sql = sql + "from $fromStr "
        if (!condition.isNullOrEmpty()) {
            sql = sql + "where $condition"
        }
        return sql
    }

    fun select(tableName:String, columns: Array<String>? = null, conditions:String? = null, callback: SelectCallback) {
        select(assembleSelect(tableName, columns, conditions), callback)
    }
    
    /**
     * Calls the callback once per row as the cursor advances, so the callback should read only the
     * current row and leave the cursor's position and lifetime alone.
     */
    fun select(sql:String, callback: SelectCallback) {
        var cursor:Cursor? = null
        var err:Exception? = null
        try {
            cursor = database.rawQuery(sql, null)
            while (cursor.moveToNext()) {
                callback.currentRow(cursor)
            }
        }
        catch (e : Exception) {
            err = e
        }
        finally {
            cursor?.close()
            if (err != null) throw err
        }
    }

    fun select(tableName:String, columns: Array<String>? = null, conditions:String? = null): List<Map<String, Any?>>{
        return select(assembleSelect(tableName, columns, conditions))
    }

    /**
     * Collects each row into a new map keyed by column name; an empty result gives an empty list.
     */
    fun select(sql:String): List<Map<String, Any?>>{
        val result = arrayListOf<Map<String, Any?>>()
        var columnInfos:ArrayList<SpuColumnInfo>? = null
        select(sql, callback = object : SelectCallback{
            override fun currentRow(cursor: Cursor) {
                // Column names and indexes are read once, on the first row, and reused for every
                // later row.
                if (columnInfos == null) {
                    columnInfos = arrayListOf<SpuColumnInfo>()
                    cursor.columnNames.forEach {
                        val index = cursor.getColumnIndex(it)
                        columnInfos!!.add(SpuColumnInfo(it, 0, index))
                    }
                }
                val info = HashMap<String, Any?>()
                result.add(info)

                columnInfos!!.forEach {
                    val type = cursor.getType(it.index)
                    when (type) {
                        Cursor.FIELD_TYPE_STRING -> info[it.name] = cursor.getString(it.index)
                        // Blob columns are left out of the row map, so their key is absent rather
                        // than null.
                        Cursor.FIELD_TYPE_BLOB -> {}
                        Cursor.FIELD_TYPE_FLOAT -> info[it.name] = cursor.getDouble(it.index)
                        // Integers are read as Long here, whereas CursorWrapper.getAllData reads
                        // them as Int.
                        Cursor.FIELD_TYPE_INTEGER -> info[it.name] = cursor.getLong(it.index)
                        Cursor.FIELD_TYPE_NULL -> info[it.name] = null
                    }
                }
            }
        })
        return result
    }

    /**
     * Hands the wrapped cursor to the callback once; the callback iterates it itself and must not
     * keep the wrapper, because the cursor is closed right after the callback returns or throws.
     */
    fun selectEx(sql:String, callback: (cursor:CursorWrapper)->Unit) {
        var cursor: Cursor? = null
        var err:Exception? = null
        try {
            cursor = database.rawQuery(sql, null)
            callback(CursorWrapper(cursor))
        }
        catch (e : Exception) {
            err = e
        }
        finally {
            cursor?.close()
            if (err != null) throw err
        }
    }

    class CursorWrapper(private val cursor: Cursor) {
        fun getColumnCount(): Int {
            return cursor.columnCount
        }
        fun getColumnNames(): List<String> {
            return cursor.columnNames.toList()
        }

        /**
         * Reads from the cursor's current position to the end, so rows already passed with
         * moveToNext are not returned; blob columns are omitted and integers come back as Int.
         */
        fun getAllData(): List<Map<String, Any?>> {
            val ret = mutableListOf<Map<String, Any?>>()
            val columnInfos = arrayListOf<SpuColumnInfo>()
            getColumnNames().forEach {
                val index = cursor.getColumnIndex(it)
                columnInfos.add(SpuColumnInfo(it, 0, index))
            }
            while(cursor.moveToNext()) {
                val dict = HashMap<String, Any?>()
                ret.add(dict)
                columnInfos.forEach {row->
                    when(cursor.getType(row.index)) {
                        Cursor.FIELD_TYPE_STRING ->  dict[row.name] = cursor.getString(row.index)
                        Cursor.FIELD_TYPE_BLOB -> { /**? 最后再来搞数据 */ }
                        Cursor.FIELD_TYPE_FLOAT -> dict[row.name] = cursor.getDouble(row.index)
                        Cursor.FIELD_TYPE_INTEGER -> dict[row.name] = cursor.getInt(row.index)
                        Cursor.FIELD_TYPE_NULL -> dict[row.name] = null
                    }
                }
            }
            return ret
        }
    }

    /**
     * Runs select changes() and takes the single row's value under the key changes(); a missing or
     * non-numeric value gives 0.
     */
    fun changeCount():Int {
        val ret = select("select changes()")
        return (ret[0]["changes()"] as? Number) ?.toInt() ?: 0
    }

    /**
     * Closes the wrapped database, so this master should not be used afterwards.
     */
    fun close() {
        database.close()
    }
}
