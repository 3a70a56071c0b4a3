/*
 * Lists and drops SQLite views through sqlite_master.
 */
package com.ixrenix.smart.engine.web.db

fun SpuDbMaster.listViews(condition: String?): List<Map<String, Any?>> {
    // Null becomes 1 = 1, which matches every view. Any other text is spliced into the WHERE
    // clause as is.
    val cdt = "1 = 1".let { if (condition == null) it else condition }
    val listViewsSql = "select * from sqlite_master where type = 'view' and $cdt"
    return select(listViewsSql)
}

fun SpuDbMaster.dropView(name: String) {
    val sql = "drop view if exists \"${name.replace("\"", "\"\"")}\""
    execSQL(sql)
}
