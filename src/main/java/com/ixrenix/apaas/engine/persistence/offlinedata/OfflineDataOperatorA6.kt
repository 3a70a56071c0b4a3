/*
 * Downloads one offline data object from the server and mirrors it into a local SQLite table.
 * requestOfflineData turns the parsed response into an OfflineData, and updateOfflineData applies
 * it. updateOfflineData refreshes the object's bookkeeping row in offlineobjectlist, creates or
 * alters the table from the column list, and upserts or deletes records. It then handles the extra
 * script and interval items through the shared `other` pair. processBasicInfo must run first,
 * because the column array it returns decides which fields are written and which column is the
 * key.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.sqlite.ModifyTableType
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster
import com.ixrenix.apaas.utils.sqlite.TableColumn
import com.ixrenix.apaas.utils.sqlite.isTableExist
import com.ixrenix.apaas.utils.sqlite.modifyTable
import java.util.Locale

object OfflineDataOperatorA6 {
    @Throws(Exception::class)
    fun requestOfflineData(taskGroup: BizTaskGroup, param: Map<String, String>): OfflineData? {
        // The single param map is sent wrapped in a one-element array; if parsing yields null, the
        // function returns null.
        OfflineDataAPIRequest.requestOfflineData(taskGroup, arrayOf(param)).dataAsInputStrem().let {
            return OfflineDataParserA6.parseOfflineData(it)?.let {
                // Missing or non-string values become empty strings, and missing lists become
                // empty lists. For example, an absent "rebuild" gives "", so the table is only
                // recreated if it does not exist yet.
                val rebuild = it["rebuild"] as? String ?: ""
                val serverTimestamp = it["servertimestamp"] as? String ?: ""
                val objectcode = it["objectcode"] as? String ?: ""
                val tablename = it["tablename"] as? String ?: ""
                val columns = it["columns"] as? List<Map<String, String>> ?: listOf()
                val records = it["records"] as? List<Map<String, String>> ?: listOf()
                val script = it["script"] as? String ?: ""
                val interval = it["interval"] as? String ?: ""

                val offlineData = OfflineData()
                offlineData.rebuild = rebuild
                offlineData.serverTimestamp = serverTimestamp
                offlineData.objectCode = objectcode
                offlineData.tableName = tablename
                offlineData.columns = columns
                offlineData.records = records
                // Both entries are stored even when empty; processOther later skips an empty
                // script but still writes an empty interval.
                offlineData.allOther.putAll(mapOf("script" to script, "interval" to interval))
                offlineData
            }
        }
    }

    @Throws(Exception::class)
    fun updateOfflineData(sqLiteMaster: SQLiteMaster, offlineData: OfflineData) {
        // The row is matched by objectcode; lastupdatetime is the server timestamp in yMdHms form,
        // or "" when formatting returns null.
        sqLiteMaster.update("offlineobjectlist",
            mapOf(
                "tablename" to offlineData.tableName,
                "servertimestamp" to offlineData.serverTimestamp,
                "lastupdatetime" to (offlineData.serverTimestamp.formatTimestamp(DateFormat.yMdHms) ?: ""),
            ),
            mapOf("objectcode" to offlineData.objectCode)
        )
        val tableColumns = processBasicInfo(sqLiteMaster, offlineData)
        processRecord(sqLiteMaster, offlineData, tableColumns)
        processOther(sqLiteMaster, offlineData, tableColumns)
        // processOther reads its input from offlineData.other, so each allOther entry is placed
        // there before the call.
        offlineData.allOther.forEach { (first, second) ->
            offlineData.other = Pair(first, second)
            processOther(sqLiteMaster, offlineData, tableColumns)
        }
    }

    /**
     * 处理表结构
     */
    @Throws(Exception::class)
    private fun processBasicInfo(sqLiteMaster: SQLiteMaster, result: OfflineData): Array<TableColumn> {
        // With no columns, the table is left untouched and an empty array is returned.
        val tableColumns = mutableListOf<TableColumn>()
        if (!result.columns.isNullOrEmpty())
        {
            result.columns.forEach {
                val name = it["name"]?.toString() ?: ""
                val typescript = it["typescript"]?.toString() ?: ""
                if (name.isEmpty()) throw Exception("table ${result.tableName} column name is empty")
                // Every column is stored as TEXT whatever its declared type; the key is found by a
                // case-insensitive substring match. For example, "varchar(36) PRIMARY KEY" yields
                // a TEXT primary key column.
                val isPrimaryKey = typescript.lowercase(Locale.getDefault()).contains("primary key")
                tableColumns.add(TableColumn(name, TableColumn.Type.TEXT, isPrimaryKey))
            }
            if (tableColumns.filter { it.isPrimaryKey }.isEmpty()) throw Exception("table ${result.tableName} no primary key")
            // A rebuild flag of "1" or a missing table leads to CREATE; otherwise the existing
            // table is modified in AUTOINSERT mode.
            if (result.rebuild == "1" || !sqLiteMaster.isTableExist(result.tableName)) {
                sqLiteMaster.modifyTable(result.tableName, tableColumns.toTypedArray(), ModifyTableType.CREATE)
            } else {
                sqLiteMaster.modifyTable(result.tableName, tableColumns.toTypedArray(), ModifyTableType.AUTOINSERT)
            }
        }
        return tableColumns.toTypedArray()
    }

    @Throws(Exception::class)
    private fun processRecord(sqLiteMaster: SQLiteMaster, result: OfflineData, tableColumns: Array<TableColumn>) {
        val records = result.records
        val tableName = result.tableName
        if (!records.isNullOrEmpty()) {
            // All records are applied inside one transaction.
            sqLiteMaster.execTransaction(object : SQLiteMaster.TransactionCallback {
                @Throws(Exception::class)
                override fun exec(master: SQLiteMaster) {
                    records.forEach { map ->
                        val platStatus = map["platstatus"] ?: ""
                        // status "2" marks a record deleted on the server
                        if(platStatus == "2")
                        {
                            // Only the first primary key column is used to match the row to
                            // delete.
                            val primaryKeyColumns = tableColumns.filter { it.isPrimaryKey }
                            val primaryKeyName = primaryKeyColumns.first().name
                            val primaryKeyValue = map[primaryKeyName]
                            // A deleted record without a value for the key column is skipped.
                            if (primaryKeyValue != null && map.isNotEmpty()) {
                                master.delete(tableName, mutableMapOf(primaryKeyName to primaryKeyValue))
                            }
                        }
                        else
                        {
                            val contents = mutableMapOf<String, String>()
                            tableColumns.forEach { column ->
                                val value = map[column.name]?.takeIf { it.isNotEmpty() } ?: ""
                                contents[column.name] = value
                            }
                            master.insertOrReplace(tableName, contents)
                        }
                    }
                }
            })
        }
    }

    @Throws(Exception::class)
    private fun processOther(sqLiteMaster: SQLiteMaster, result: OfflineData, tableColumns: Array<TableColumn>) {
        // Nothing happens when no pair is set or its value is null.
        val other = result.other ?: return
        val value = other.second ?: return
        // Keys other than "script" and "interval" are ignored.
        when (other.first) {
            "script" -> {
                if (value is String && value.isNotEmpty()) {
                    sqLiteMaster.execTransaction(object : SQLiteMaster.TransactionCallback {
                        @Throws(Exception::class)
                        override fun exec(master: SQLiteMaster) {
                            // The script is cut at every semicolon, and empty pieces are skipped.
                            // For example, "A;;B;" runs A and B.
                            value.split(";").forEach {
                                if (it.isNotEmpty()) {
                                    sqLiteMaster.execSQL(it)
                                }
                            }
                        }
                    })
                }
            }

            "interval" -> {
                // The interval is saved on the bookkeeping row for this objectcode; a non-string
                // or empty value is stored as "".
                sqLiteMaster.update("offlineobjectlist",
                    mapOf(
                        "interval" to (if (value is String && value.isNotEmpty()) value else "")
                    ),
                    mapOf("objectcode" to result.objectCode)
                )
            }
        }
    }
}
