/*
 * Lists or drops views; listViews inserts condition as raw SQL, and a null condition matches every
 * view.
 */
package com.ixrenix.apaas.utils.sqlite

@Throws(Exception::class)
fun SQLiteMaster.listViews(condition: String?): List<Map<String, Any?>> {
    return select("select * from sqlite_master where type = 'view' and ${condition ?: "1 = 1"}")
}

@Throws(Exception::class)
fun SQLiteMaster.dropView(name: String) {
    execSQL("drop view if exists ${name}")
}
