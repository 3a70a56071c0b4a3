/*
 * Reads and changes SQLite table schemas through SpuDbMaster's select and execSQL.
 * getTableColumnsInfo parses the CREATE statement stored in sqlite_master into TableColumn items.
 * modifyTable uses that list either to rebuild a table or to add only the columns it lacks. Table
 * names and string values are escaped by the two quoting helpers.
 */
package com.ixrenix.smart.engine.web.db

/**
 * Doubles embedded single quotes, so it's becomes 'it''s'.
 */
private fun sqlLiteral(value: String): String = "'" + value.replace("'", "''") + "'"

/**
 * Doubles embedded double quotes, so a"b becomes "a""b".
 */
private fun sqlIdentifier(name: String): String = "\"" + name.replace("\"", "\"\"") + "\""

fun SpuDbMaster.isTableExist(tableName: String): Boolean {
    // True only when the count is exactly 1. A missing or non-numeric c counts as 0.
    return (select("select count(1) as c from sqlite_master where type='table' and name = ${sqlLiteral(tableName)}")[0]["c"] as? Number ?: 0).toInt() == 1
}

fun SpuDbMaster.getTableColumnsInfo(tableName: String): List<TableColumn>? {
    // A missing row or null sql gives an empty string, so an absent table returns null.
    val tableStructSql = select("select sql from sqlite_master where type='table' and name=${sqlLiteral(tableName)}").firstOrNull()?.get("sql") as? String ?: ""
    if (tableStructSql.isEmpty()) return null
    // Keeps the text between the first "(" and the last ")" and splits it on commas. For example,
    // create table t (id INTEGER PRIMARY KEY, v REAL) yields ["id INTEGER PRIMARY KEY", "v REAL"].
    val columnsStrList = tableStructSql
            .substring(tableStructSql.indexOf("(") + 1)
            .let { it.substring(0, it.lastIndexOf(")")) }
            .trim()
            .split(",")
            .map { it.trim() }
    val columns = arrayListOf<TableColumn>()
    columnsStrList.forEach {
        // Matches only all-upper or all-lower case, with a leading space.
        val isPrimaryKey = it.contains(" PRIMARY KEY") || it.contains(" primary key")
        val type = when {
            // The match is case-insensitive, and INTEGER is tested before REAL. Anything else,
            // BLOB included, maps to TEXT.
            it.contains(" INTEGER", true) -> TableColumn.Type.INTEGER
            it.contains(" REAL", true) -> TableColumn.Type.REAL
            else -> TableColumn.Type.TEXT
        }
        var name = it.split(" ")[0].trim()
        // strip surrounding brackets from quoted column names, e.g. [name]
        if (name[0] == '[' && name[name.length - 1] == ']') {
            name = name.substring(1)
            name = name.substring(0, name.length - 1)
        }
        columns.add(TableColumn(name, type, isPrimaryKey))
    }
    return columns
}

/**
 * CREATE always rebuilds the table. AUTOINSERT creates it when no columns are found, and otherwise
 * adds only new names. Other types return false.
 */
fun SpuDbMaster.modifyTable(tableName: String, newColumns: Array<TableColumn>, modifyType: ModifyTableType): Boolean {
    return when (modifyType) {
        ModifyTableType.CREATE -> createTable(tableName, newColumns)
        ModifyTableType.AUTOINSERT -> {
            val tableColumns = getTableColumnsInfo(tableName)
            when {
                tableColumns.isNullOrEmpty() -> {
                    createTable(tableName, newColumns)
                }
                else -> {
                    val insertColumns = arrayListOf<TableColumn>()
                    newColumns.forEach { newColumn ->
                        var isCurrent = false
                        // Names are compared exactly, so case differences count as a new column.
                        tableColumns.forEach { tableColumn ->
                            if (newColumn.name == tableColumn.name) {
                                isCurrent = true
                            }
                        }
                        if (!isCurrent) {
                            insertColumns.add(newColumn)
                        }
                    }
                    if (insertColumns.isNotEmpty()) {
                        alterTable(tableName, insertColumns.toTypedArray())
                    } else {
                        // Having nothing to add counts as success.
                        true
                    }
                }
            }
        }
        else -> false
    }
}


private fun SpuDbMaster.createTable(tableName: String, columns: Array<TableColumn>): Boolean {
    // Runs before every create, so any existing rows are lost.
    dropTable(tableName)
    val columnConfig = columns.map { column ->
        val nameConfig = "${column.name} TEXT ${if (column.isPrimaryKey) "PRIMARY KEY" else ""}"
        val typeConfig = when (column.type) {
            // PRIMARY KEY is emitted for INTEGER and the TEXT fallback, but never for REAL.
            TableColumn.Type.INTEGER -> "${column.name} INTEGER ${if (column.isPrimaryKey) "PRIMARY KEY" else ""}"
            TableColumn.Type.REAL -> "${column.name} REAL"
            else -> "${column.name} TEXT ${if (column.isPrimaryKey) "PRIMARY KEY" else ""}"
        }
        typeConfig
    }
    val createTableSql = "create table ${sqlIdentifier(tableName)} ( ${columnConfig.joinToString(",", "", "")} )"
    execSQL(createTableSql)
    // Returns true whenever execSQL returns normally.
    return true
}

private fun SpuDbMaster.alterTable(tableName: String, newColumn: Array<TableColumn>): Boolean {
    newColumn.forEach {
        val name = it.name
        val type = it.type
        val primaryKey = if (it.isPrimaryKey) "PRIMARY KEY" else ""
        // Issues one ALTER per column. $type renders the enum constant name, for example REAL.
        val sql = "alter table ${sqlIdentifier(tableName)} add column $name $type $primaryKey"
        execSQL(sql)
    }
    return true
}
