/*
 * Extension functions on SQLiteMaster that inspect and reshape tables by querying sqlite_master
 * with select and running DDL with execSQL. modifyTable is the entry point. It reads the existing
 * columns by parsing the stored CREATE statement, then either creates the table or adds only the
 * columns that are missing. Plain-function wrappers at the end expose the same calls with the
 * master passed as an argument.
 */
package com.ixrenix.apaas.utils.sqlite

@Throws(Exception::class)
fun SQLiteMaster.isTableExist(tableName: String): Boolean {
    val res = select(
        "select count(1) as c from sqlite_master where type='table' and name = ${sqlLiteral(tableName)}")

    // count(1) always returns one row; a missing or non-numeric c is treated as 0, so the result
    // is false.
    return (res[0]["c"] as? Number ?: 0).toInt() == 1
}

private fun sqlLiteral(value: String): String {
    // Embedded single quotes are doubled, so a'b becomes 'a''b'.
    return "'" + value.replace("'", "''") + "'"
}

@Throws(Exception::class)
fun SQLiteMaster.getTableColumnsInfo(tableName: String): MutableList<TableColumn>? {
    var sql =
        (select("select sql from sqlite_master where type='table' and name=${sqlLiteral(tableName)}").firstOrNull()?.get("sql")
                as? String) ?: ""
    // A table with no stored CREATE statement is reported as null rather than as an empty list.
    if (sql.isEmpty()) {
        return null
    }

    // Example: CREATE TABLE t (id INTEGER PRIMARY KEY, [name] TEXT) leaves "id INTEGER PRIMARY
    // KEY, [name] TEXT" after the next cut, which splits into two column definitions.
    sql = sql.substring(sql.indexOf("(") + 1)
    // keep only the text before the closing parenthesis
    sql = sql.substring(0, sql.lastIndexOf(")"));
    val list = sql.trim().split(",").map { it.trim() }.toMutableList()

    return list.map {
        // PRIMARY KEY is matched only in all-upper or all-lower case, while the type test below
        // ignores case; any type other than INTEGER or REAL falls back to TEXT.
        val primaryKey = it.contains(" PRIMARY KEY") || it.contains(" primary key")
        var type =
            if (it.contains(" INTEGER", true)) TableColumn.Type.INTEGER else if (it.contains(" REAL", true)) TableColumn.Type.REAL else TableColumn.Type.TEXT
        // The first space-separated word is the name, and surrounding square brackets are
        // stripped, so [name] becomes name.
        val colName = it.split(" ")[0].trim().let { s ->
            if (s[0] == '[' && s[s.length - 1] == ']') {
                s.substring(1).substring(0, s.length - 2)
            } else {
                s
            }
        }
        TableColumn(colName, type, primaryKey)
    }.toMutableList()
}


@Throws(Exception::class)
fun SQLiteMaster.modifyTable(
    tableName: String,
    newColumns: Array<TableColumn>,
    modifyType: ModifyTableType,
): Boolean {
    return when (modifyType) {
        ModifyTableType.CREATE -> createTable(tableName, newColumns)
        ModifyTableType.AUTOINSERT -> {
            var columnsInfo = getTableColumnsInfo(tableName)
            // A missing table and a table with no parsed columns are both handled by a full
            // create.
            if (columnsInfo == null || columnsInfo.isEmpty()) {
                createTable(tableName, newColumns)
            } else {
                val missingColumns = mutableListOf<TableColumn>()
                // Names are compared exactly and case-sensitively; only new names are collected,
                // and existing columns are left as they are.
                newColumns.forEach {
                    var b = false
                    columnsInfo.forEach { col ->
                        if (it.name == col.name) {
                            b = true
                        }
                    }
                    if (!b) {
                        missingColumns.add(it)
                    }
                }
                if (missingColumns.isNotEmpty()) {
                    alterTable(tableName, missingColumns.toTypedArray())
                } else {
                    // Having nothing to add counts as success.
                    true
                }
            }
        }
        else -> false
    }
}

@Throws(Exception::class)
private fun SQLiteMaster.alterTable(tableName: String, newColumn: Array<TableColumn>): Boolean {

    newColumn.forEach {
        val name = it.name
        val type = it.type
        val pk = if (it.isPrimaryKey) {
            "PRIMARY KEY"
        } else {
            ""
        }
        // Each column gets its own ALTER statement; $type prints the enum constant's name, not its
        // s field.
        execSQL("alter table $tableName add column $name $type $pk")
    }

    return true
}

@Throws(Exception::class)
fun SQLiteMaster.createTable(tableName: String, columns: Array<TableColumn>): Boolean {
    // dropTable is called first, then a single create statement is issued.
    dropTable(tableName)

    val sbColumns = columns.map {
        val name = it.name
        val pk = if (it.isPrimaryKey) {
            "PRIMARY KEY"
        } else {
            ""
        }
        Pair<String, String>(name, "${name} TEXT $pk")
        // REAL columns never get PRIMARY KEY, and BLOB and ANY columns are written as TEXT.
        when (it.type) {
            TableColumn.Type.TEXT -> "${it.name} TEXT ${if (it.isPrimaryKey) "PRIMARY KEY" else ""}"
            TableColumn.Type.REAL -> "${it.name} REAL"
            TableColumn.Type.INTEGER -> "${it.name} INTEGER ${if (it.isPrimaryKey) "PRIMARY KEY" else ""}"
            else -> "${it.name} TEXT ${if (it.isPrimaryKey) "PRIMARY KEY" else ""}"
        }
    }.joinToString(",")

    // Column definitions are joined with commas, and the table and column names are inserted as
    // given.
    execSQL("create table $tableName ( $sbColumns )")

    return true
}

/** isTableExist and modifyTable called with the master as their first argument. */
@JvmName("isTableExistOf")
fun isTableExist(master: SQLiteMaster, tableName: String) = master.isTableExist(tableName)

@JvmName("modifyTableOf")
fun modifyTable(master: SQLiteMaster, tableName: String, newColumns: Array<TableColumn>, modifyType: ModifyTableType) =
    master.modifyTable(tableName, newColumns, modifyType)
