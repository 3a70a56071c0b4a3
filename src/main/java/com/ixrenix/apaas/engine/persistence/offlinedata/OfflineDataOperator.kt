/*
 * Keeps a local SQLite index of offline objects (table offlineobjectlist) and one data table per
 * object in step with the server, and records per user whether the server delivered table names
 * today. updateOfflineDataListIndex fetches the server list, deletes index rows and drops data
 * tables for codes the server no longer sends, inserts new rows, refreshes table names and saves
 * the delivery stamp. updateOfflineData streams one object's payload through OfflineDataParser,
 * whose callback sends each parsed section to processBasicInfo, processRecord or processOther. The
 * columns returned by processBasicInfo are kept in the callback and passed to later record and
 * other sections. Finally it writes the server timestamp back into the index row.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.engine.persistence.Util
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.servicese.flyeye.extension.popThreadLocal
import com.ixrenix.apaas.servicese.flyeye.extension.pushThreadLocal
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.sqlite.IN
import com.ixrenix.apaas.utils.sqlite.ModifyTableType
import com.ixrenix.apaas.utils.sqlite.SQLiteMaster
import com.ixrenix.apaas.utils.sqlite.SQLiteValue
import com.ixrenix.apaas.utils.sqlite.TableColumn
import com.ixrenix.apaas.utils.sqlite.isTableExist
import com.ixrenix.apaas.utils.sqlite.modifyTable
import java.util.Locale

/**
 * 离线数据业务
 */
internal object OfflineDataOperator {

    /**
     * The user's unique ID is appended to this prefix, so each user has a separate stamp.
     */
    private const val INDEX_TABLENAME_DELIVERED_STAMP_KEY = "OfflineIndexTablenameDeliveredStamp"

    /**
     * 标记用户当日索引表名已交付
     */
    fun markIndexTablenameDelivered(delivered: Boolean) {
        // Any exception is swallowed, so marking never fails the caller; with no user, nothing is
        // saved.
        try {
            val uid = UserInfo.getUserUniqueID()
            if (uid.isEmpty()) return
            val key = INDEX_TABLENAME_DELIVERED_STAMP_KEY + UserInfo.getUserUniqueID()
            // Saving "0" clears the mark, because isIndexTablenameDeliveredToday treats "0" as not
            // delivered.
            Util.saveToSharePreference(key, if (delivered) TrueTimeService.getTrueTime() else "0")
        } catch (e: Exception) {
        }
    }

    /**
     * 判定用户当日索引表名是否已交付
     */
    fun isIndexTablenameDeliveredToday(): Boolean {
        // With no logged-in user, the answer is always false.
        if (UserInfo.getUserUniqueID().isEmpty()) return false
        val key = INDEX_TABLENAME_DELIVERED_STAMP_KEY + UserInfo.getUserUniqueID()
        val stamp = Util.getValueByKeyFromSharePreference(key, "0")!!
        if (stamp.isEmpty() || stamp == "0") return false
        try {
            // Only the year-month-day parts are compared, so a stamp from late yesterday gives
            // false today. Parse errors also give false.
            val date = stamp.formatTimestamp(DateFormat.yMd)
            val today = TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd)
            return date == today
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns every index row, unfiltered, with each row mapped by OfflineIndexMapper.
     */
    fun selectOfflineDataListIndex(sqLiteMaster: SQLiteMaster): List<OfflineObjectIndex> {
        val results = sqLiteMaster.select(
            "offlineobjectlist",
            arrayOf("objectcode", "offlinemodelname", "servertimestamp", "tablename")
        )
        val list = mutableListOf<OfflineObjectIndex>()
        results.forEach {
            list.add(OfflineIndexMapper.toIndex(it))
        }
        return list
    }

    fun updateOfflineDataListIndex(
        taskGroup: BizTaskGroup,
        sqLiteMaster: SQLiteMaster
    ): OfflineListRefreshResult {
        // A response that isn't a list becomes an empty list. Then every local code except the one
        // kept below is deleted and its table dropped.
        val listResult =
            (OfflineDataAPIRequest.requestOfflineDataList(taskGroup).dataAsList() as? List<Map<String, *>>) ?: emptyList()
        val tablenameDelivered = OfflineEnvJudge.tablenameDelivered(listResult)
        val whitelistCodes = OfflineEnvJudge.whitelistObjectCodes(listResult)
        val localList =
            sqLiteMaster.select("offlineobjectlist", arrayOf("objectcode", "tablename"), null)
        // Captured before the transaction, so tableNameToRefresh compares the server's name with
        // the name stored before this sync.
        val localCodeToTable = HashMap<String, String>()
        localList.forEach { 
            localCodeToTable[SQLiteValue.toString(it["objectcode"])] = SQLiteValue.toString(it["tablename"])
        }
        val needDeleteList = mutableListOf<String>()
        // Example: local codes {A, B} and server codes {B, C} give needDeleteList [A]; C is
        // inserted later.
        for (local in localList) {
            val localCode = SQLiteValue.toString(local["objectcode"])
            var found = false
            for (object_ in listResult) {
                val serverCode = object_["objectcode"] as? String ?: ""
                if (localCode == serverCode) {
                    found = true
                    break
                }
            }
            if (!found)
                needDeleteList.add(localCode)
        }
        // This object code is never removed from the local index
        needDeleteList.remove("829602839767532631")

        sqLiteMaster.execTransaction(object : SQLiteMaster.TransactionCallback {
            override fun exec(master: SQLiteMaster) {
                // 删除待删除
                if (needDeleteList.isNotEmpty()) {
                    // Table names come from localList, read before any change, so each dropped
                    // table matches the row just deleted.
                    master.delete("offlineobjectlist", IN("objectcode", needDeleteList.toTypedArray()))
                    needDeleteList.forEach { objectCode ->
                        localList.forEach { row ->
                            if (row["objectcode"] == objectCode) {
                                val tableName = SQLiteValue.toString(row["tablename"])
                                if (tableName.isNotEmpty()) master.dropTable(tableName)
                            }
                        }
                    }
                }

                // 同步列表
                for (item in listResult) {
                    // Only the code, model name and table name are written; servertimestamp is
                    // left for updateOfflineData.
                    val value = HashMap<String, String>()
                    val objectCode = item["objectcode"] as? String ?: ""
                    value["objectcode"] = objectCode
                    value["offlinemodelname"] = item["offlinemodelname"] as? String ?: ""
                    val tableName = item["tablename"] as? String ?: ""
                    // A blank server table name is left out rather than written as an empty
                    // string.
                    if (tableName.isNotEmpty()) value["tablename"] = tableName
                    // insertOrIgnore leaves existing rows untouched, so a changed table name has
                    // to be applied by the separate update below.
                    master.insertOrIgnore("offlineobjectlist", value)
                    val nextTableName =
                        OfflineIndexMapper.tableNameToRefresh(tableName, localCodeToTable[objectCode])
                    // An empty code is skipped so the update cannot match rows whose objectcode is
                    // empty.
                    if (nextTableName != null && objectCode.isNotEmpty()) {
                        master.update(
                            "offlineobjectlist",
                            mapOf("tablename" to nextTableName),
                            mapOf("objectcode" to objectCode)
                        )
                    }
                }
            }
        })
        // The stamp is written only after the transaction has run without throwing.
        markIndexTablenameDelivered(tablenameDelivered)
        return OfflineListRefreshResult(tablenameDelivered, whitelistCodes)
    }

    fun updateOfflineData(
        taskGroup: BizTaskGroup, sqLiteMaster: SQLiteMaster,
        param: Map<String, String>
    ) {
        // The span is pushed thread-locally and popped and ended in finally. Errors are recorded
        // on it and then rethrown.
        val span = FlyEye.makeThreadLocalSpan("updateOfflineData")?.pushThreadLocal()
        span?.setAttribute(param)
        try {
            val inputStream = OfflineDataAPIRequest.requestOfflineData(taskGroup, arrayOf(param))
                .dataAsInputStrem()
            val lastDataLib = OfflineDataParser.parseOfflineData(
                inputStream,
                object : OfflineDataParser.Callback {
                    // Set by the BasicInfo section and read by later Records and Other sections,
                    // so BasicInfo must come before its table's records.
                    private var tableColumns = arrayOf<TableColumn>()

                    override fun parsingResult(result: OfflineData) {
                        when (result.process) {
                            Process.BasicInfo -> tableColumns = processBasicInfo(sqLiteMaster, result)
                            Process.Records -> processRecord(sqLiteMaster, result, tableColumns)
                            Process.Other -> processOther(sqLiteMaster, result, tableColumns)
                            else -> {}
                        }
                    }
                }
            ).firstOrNull()
            // Only the first parsed library updates the index; if there is none, the index row is
            // not touched.
            lastDataLib?.run {
                val where = mapOf("objectcode" to objectCode)
                // If the timestamp can't be formatted, lastupdatetime is stored as an empty
                // string.
                val lastUpdateTime = serverTimestamp.formatTimestamp(DateFormat.yMdHms) ?: ""
                val value = mutableMapOf(
                    "servertimestamp" to serverTimestamp,
                    "lastupdatetime" to lastUpdateTime
                )
                // An empty table name keeps the name already stored.
                if (tableName.isNotEmpty()) value["tablename"] = tableName
                sqLiteMaster.update("offlineobjectlist", value, where)
            }
        } catch (e: Exception) {
            span?.recordException(e)?.setErrorStatus()
            throw e
        } finally {
            span?.popThreadLocal()?.end()
        }
    }

    /**
     * Every column is stored as TEXT. A column is a primary key when its typescript contains
     * "primary key" in any case; for example, "varchar(36) PRIMARY KEY" sets the flag.
     */
    internal fun processBasicInfo(sqLiteMaster: SQLiteMaster, result: OfflineData): Array<TableColumn> {
        val columns = mutableListOf<TableColumn>()
        val objectColumns = result.columns
        // With no column definitions, the table is left alone and an empty column set is returned.
        if (objectColumns.isNullOrEmpty()) return columns.toTypedArray()
        for (col in objectColumns) {
            val colName = col["name"] as? String ?: ""
            val ts = col["typescript"] ?: ""
            if (colName.isEmpty()) {
                throw Exception("table ${result.tableName} column name is empty")
            }
            val isPk = ts.lowercase(Locale.getDefault()).contains("primary key")
            columns.add(TableColumn(
                colName, TableColumn.Type.TEXT, isPk
            ))
        }
        val pks = columns.filter { it.isPrimaryKey }
        // A missing primary key throws, which ends updateOfflineData with that exception.
        if (pks.isEmpty()) {
            throw Exception("table ${result.tableName} no primary key")
        }
        // A table is built with CREATE when the server asks for a rebuild ("1") or the table is
        // missing. Otherwise the existing table is modified with AUTOINSERT.
        val isRebuild = result.rebuild == "1" || !sqLiteMaster.isTableExist(result.tableName)
        if (!isRebuild) {
            sqLiteMaster.modifyTable(
                result.tableName, columns.toTypedArray(), ModifyTableType.AUTOINSERT
            )
        } else {
            sqLiteMaster.modifyTable(
                result.tableName, columns.toTypedArray(), ModifyTableType.CREATE
            )
        }
        return columns.toTypedArray()
    }

    internal fun processRecord(
        sqLiteMaster: SQLiteMaster, result: OfflineData, tableColumns: Array<TableColumn>
    ) {
        val records = result.records
        val tableName = result.tableName
        if (records.isNullOrEmpty()) return
        sqLiteMaster.execTransaction(object : SQLiteMaster.TransactionCallback{
            override fun exec(master: SQLiteMaster) {
                for (record in records) {
                    // Status "2" means delete by key; any other value, including a missing one,
                    // upserts the record.
                    val platStatus = record["platstatus"] ?: ""
                    if (platStatus == "2") {
                        val pks = tableColumns.filter { it.isPrimaryKey }
                        // Only the first primary-key column is used. With keys [a, b], the delete
                        // matches on a alone.
                        val pkColumn = pks.first().name
                        val pkValue = record[pkColumn]
                        // A record without a value for the key column is skipped.
                        if (pkValue != null && record.isNotEmpty()) {
                            val where = mutableMapOf(pkColumn to pkValue)
                            master.delete(tableName, where)
                        }
                    }else {
                        val value = mutableMapOf<String, String>()
                        // Rows hold only the declared columns: record fields not in tableColumns
                        // are dropped, and missing ones are stored as "".
                        for (column in tableColumns) {
                            value[column.name] = record[column.name] ?: ""
                        }
                        master.insertOrReplace(tableName, value)
                    }
                }
            }
        })
    }

    internal fun processOther(
        sqLiteMaster: SQLiteMaster, result: OfflineData, tableColumns: Array<TableColumn>
    ) {
        // Both parts of the pair must be present; otherwise the section is ignored.
        val key = result.other?.first ?: return
        val value = result.other?.second ?: return
        when(key) {
            "script" -> {
                if (value !is String || value.isEmpty()) return
                sqLiteMaster.execTransaction(object : SQLiteMaster.TransactionCallback {
                    override fun exec(master: SQLiteMaster) {
                        // The script is split on ";" and each non-empty piece is run in order, so
                        // "A;B;" runs A and then B.
                        value.split(";").forEach {
                            if (it.isNotEmpty()) {
                                sqLiteMaster.execSQL(it)
                            }
                        }
                    }
                })
            }
            "interval" -> {
                // A non-string interval is stored as "". Keys other than script and interval are
                // ignored.
                sqLiteMaster.update("offlineobjectlist", mapOf("interval" to (value as? String ?: "")), mapOf("objectcode" to result.objectCode))
            }
        }
    }
}
