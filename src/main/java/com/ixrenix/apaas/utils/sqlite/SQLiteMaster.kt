/*
 * Wraps a greenDAO Database with string-built SQL helpers for transactions, inserts, updates,
 * deletes and queries. Writes bind values as "?" parameters taken from Map entries, and each map's
 * key order sets the column order. Condition strings passed to delete and select are pasted into
 * the SQL as they are. Every query goes through rawQuery and closes its cursor in a finally block.
 * The list-returning selects copy rows into maps keyed by column name.
 */
package com.ixrenix.apaas.utils.sqlite

import android.database.Cursor
import org.greenrobot.greendao.database.Database

class SQLiteMaster constructor(private val database: Database) {

    interface TransactionCallback {
        @Throws(Exception::class)
        fun exec(db: SQLiteMaster)
    }

    /**
     * The transaction is marked successful only if exec returns normally, so a thrown exception
     * skips that step, endTransaction in finally rolls back, and the exception still propagates.
     */
    fun execTransaction(callback: TransactionCallback) {
        try {
            database.beginTransaction()
            callback.exec(this)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun execSQL(sql: String) {
        database.execSQL(sql)
    }

    // 删除表
    fun dropTable(tableName: String) {
        // With "if exists", dropping a missing table does nothing; the table name goes into the
        // SQL as raw text.
        val sql = "drop table if exists $tableName"
        database.execSQL(sql)
    }

    // Insert
    private enum class InsertType(var s: String) {
        /**
         * Each constant's s is the SQL verb that insert puts before "into".
         */
        Insert("insert"),
        InsertOrRepleace("insert or replace"),
        InsertOrIgnore("insert or ignore")
    }

    /**
     * Builds one statement with a placeholder per key; e.g. {a=1, b="x"} on table t gives "insert
     * into t ( a, b ) values ( ?, ? )" with bind args [1, "x"]. An empty map makes reduce throw.
     */
    private fun insert(tableName: String, type: InsertType, values: Map<String, Any?>) {
        val columns = values.keys.toTypedArray()
        val joinColumns = columns.reduce { x, y -> "$x, $y" }
        val joinValues = columns.map { "?" }.reduce { x, y -> "$x, $y" }
        // Values are read in the same key order as the column list, so each ? lines up with its
        // column.
        val conditions = columns.map { values[it] }.toTypedArray()
        val sql = "${type.s} into $tableName ( $joinColumns ) values ( $joinValues )"
        database.execSQL(sql, conditions)
    }

    /**
     * 强制插入一条数据
     */
    fun insertOrReplace(tableName: String, values: Map<String, Any?>) {
        // A missing table is created with one TEXT column per key, so the first row written shapes
        // the schema.
        if (!this.isTableExist(tableName)) {
            val columns = values.keys.map { TableColumn(it, TableColumn.Type.TEXT) }
            this.createTable(tableName, columns.toTypedArray())
        }

        // A null column list counts as empty, so every key is then treated as extra.
        val columns = this.getTableColumnsInfo(tableName)?.map { it.name } ?: listOf()
        val paramColumns = values.keys
        val extraColumns = paramColumns.filter {
            !columns.contains(it)
        }

        // Each key missing from the table is added as a TEXT column, so the write below names only
        // existing columns; existing columns are never removed or retyped.
        if (extraColumns.isNotEmpty()) {
            extraColumns.forEach { col ->
                execSQL("ALTER TABLE $tableName ADD COLUMN $col TEXT")
            }
        }

        insert(tableName, InsertType.InsertOrRepleace, values)
    }

    /**
     * 忽略已经写过的数据
     */
    fun insertOrIgnore(tableName: String, values: Map<String, Any?>) {
        // On a constraint conflict the row is skipped without error; unlike insertOrReplace, this
        // does not create the table or add columns.
        insert(tableName, InsertType.InsertOrIgnore, values)
    }

    /**
     * 插入一条数据
     */
    fun insert(tableName: String, values: Map<String, Any?>) {
        insert(tableName, InsertType.Insert, values)
    }

    // Update
    /**
     * 更新数据
     */
    fun update(tableName: String, values: Map<String, Any?>, conditions: Map<String, Any?>) {
        // Set values are bound first and where values second, matching the placeholder order; e.g.
        // values {a=1} and conditions {id=5} give "update t set a = ? where id = ?" with [1, 5].
        // Both maps must be non-empty or reduce throws.
        val columns = values.keys.toList()
        val paramKeys = conditions.keys.toList()
        val paramValues = columns.map { values[it] }
        val conditionValues = paramKeys.map { conditions[it] }
        val conditionsParam = (paramValues + conditionValues).toTypedArray()
        val setString = columns.map { "$it = ?" }.reduce { x, y -> "$x, $y" }
        val whereString = paramKeys.map { "$it = ?" }.reduce { x, y -> "$x and $y" }
        val sql = "update $tableName set $setString where $whereString"
        database.execSQL(sql, conditionsParam)
    }

    // Delete
    /**
     * 删除数据
     * [conditions] 为空时会删除全部表数据
     */
    fun delete(tableName: String, conditions: Map<String, Any?>? = null) {
        // Null or empty conditions delete every row in the table.
        if (conditions.isNullOrEmpty()) {
            val sql = "delete from $tableName"
            database.execSQL(sql)
        } else {
            val paramKeys = conditions.keys.toList()
            val conditionsParam = paramKeys.map { conditions[it] }.toTypedArray()
            // Only equality tests joined by "and" are built; a null value binds as "= NULL", which
            // matches no row.
            val conditionString = paramKeys.map { "$it = ?" }.reduce { x, y -> "$x and $y" }
            val sql = "delete from $tableName where $conditionString"
            database.execSQL(sql, conditionsParam)
        }
    }

    fun delete(tableName: String) {
        this.delete(tableName, null)
    }

    /**
     * The condition is pasted after "where" as it is, for example text from allAnd or allIn.
     */
    fun delete(tableName: String, condition: String) {
        val sql = "delete from $tableName where $condition"
        database.execSQL(sql)
    }

    // Select
    interface SelectCallback {
        @Throws(Exception::class)
        fun currentRow(cursor: Cursor)
    }

    /**
     * Null or empty columns give "select *", and empty conditions leave out "where"; ("t",
     * ["a","b"], "id = 1") yields "select a, b from t where id = 1".
     */
    private fun assembleSelect(
        tableName: String,
        columns: Array<String>? = null,
        conditions: String? = null
    ): String {
        val selectString = if (!columns.isNullOrEmpty()) {
            val cs = columns.reduce { x, y -> "$x, $y" }
            "select $cs"
        } else {
            "select *"
        }
        var sql = "$selectString from $tableName "
        if (!conditions.isNullOrEmpty()) {
            sql += "where $conditions"
        }
        return sql
    }

    fun select(
        tableName: String,
        columns: Array<String>? = null,
        conditions: String? = null,
        callback: SelectCallback
    ) {
        val sql = assembleSelect(tableName, columns, conditions)
        select(sql, callback)
    }

    /**
     * currentRow runs once per row, in order. The cursor is closed even if the callback throws, so
     * a callback must not keep it.
     */
    fun select(sql: String, callback: SelectCallback) {
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(sql, null)
            while (cursor.moveToNext()) {
                callback.currentRow(cursor)
            }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Gives selectEx callbacks column names and a getAllData that reads from the cursor's current
     * position to the end.
     */
    class CursorWrapper(private val cursor : Cursor) {
        val columnCount: Int get() = cursor.columnCount

        val columnNames: List<String> get() = cursor.columnNames.toList()

        /**
         * Reads only the rows left after the current position, so a second call returns an empty
         * list. Integers become Long, floats Double, text String and nulls null, while blob
         * columns are left out of the row map.
         */
        fun getAllData() : List<Map<String, Any?>> {
            val rows = mutableListOf<Map<String, Any?>>()
            var columns = mutableListOf<ColumnInfo>()
            columnNames.forEach {
                val index = cursor.getColumnIndex(it)
                columns.add(
                    ColumnInfo(
                        it,
                        Cursor.FIELD_TYPE_NULL,
                        index
                    )
                )
            }
            while (cursor.moveToNext()) {
                val newRow = mutableMapOf<String, Any?>()
                rows.add(newRow)
                for (col in columns) {
                    when (cursor.getType(col.index)) {
                        Cursor.FIELD_TYPE_NULL -> {
                            newRow[col.name] = null
                        }
                        Cursor.FIELD_TYPE_BLOB -> {}
                        Cursor.FIELD_TYPE_FLOAT -> {
                            newRow[col.name] = cursor.getDouble(col.index)
                        }
                        Cursor.FIELD_TYPE_INTEGER -> {
                            newRow[col.name] = cursor.getLong(col.index)
                        }
                        Cursor.FIELD_TYPE_STRING -> {
                            newRow[col.name] = cursor.getString(col.index)
                        }
                    }
                }
            }
            return rows
        }
    }




    /**
     * Builds the query with assembleSelect and returns every row as a column-name map.
     */
    fun select(
        tableName: String,
        columns: Array<String>? = null,
        conditions: String? = null
    ): List<Map<String, Any?>> {
        val sql = assembleSelect(tableName, columns, conditions)
        return select(sql)
    }

    /**
     * The wrapper is usable only while the callback runs, because the cursor closes right after,
     * so data must be copied out inside it.
     */
    fun selectEx(sql : String, callback : (cursor : CursorWrapper) -> Unit) {
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery(sql, null)
            val wrapper = CursorWrapper(cursor)

            callback.invoke(wrapper)
        } finally {
            cursor?.close()
        }
    }

    fun select(sql: String): List<Map<String, Any?>> {
        val rows = mutableListOf<Map<String, Any?>>()
        var columns: List<ColumnInfo>? = null

        select(sql, object : SelectCallback {
            override fun currentRow(cursor: Cursor) {
                // Column info is built on the first row, the first point where the cursor is
                // available; an empty result never builds it and returns an empty list.
                if (columns == null) {
                    val cols = mutableListOf<ColumnInfo>()
                    columns = cols
                    cursor.columnNames.forEach {
                        val index = cursor.getColumnIndex(it)
                        cols.add(
                            ColumnInfo(
                                it,
                                Cursor.FIELD_TYPE_NULL,
                                index
                            )
                        )
                    }
                }
                val newRow = mutableMapOf<String, Any?>()
                rows.add(newRow)
                // Uses the same type mapping as getAllData, so blob values are omitted from the
                // map.
                for (col in columns!!) {
                    when (cursor.getType(col.index)) {
                        Cursor.FIELD_TYPE_NULL -> {
                            newRow[col.name] = null
                        }
                        Cursor.FIELD_TYPE_BLOB -> {}
                        Cursor.FIELD_TYPE_FLOAT -> {
                            newRow[col.name] = cursor.getDouble(col.index)
                        }
                        Cursor.FIELD_TYPE_INTEGER -> {
                            newRow[col.name] = cursor.getLong(col.index)
                        }
                        Cursor.FIELD_TYPE_STRING -> {
                            newRow[col.name] = cursor.getString(col.index)
                        }
                    }
                }
            }
        })
        return rows
    }

    /* *
     * 执行sql后，获取修改的行数
     * */
    fun changeCount() : Int {
        // changes() reports the rows touched by the latest insert, update or delete on this
        // connection. The map key is the expression text itself, and a non-number result gives 0.
        val result = this.select("select changes()")[0]["changes()"]
        return (result as? Number)?.toInt() ?: 0
    }

    /**
     * 关闭数据库
     */
    fun close() {
        // Closes the wrapped database; later calls through this object use a closed connection.
        database.close()
    }
}
