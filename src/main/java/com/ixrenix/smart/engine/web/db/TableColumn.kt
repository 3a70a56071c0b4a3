/*
 * Describes one column for schema building. Type.s holds the SQL keyword, which is empty for ANY.
 */
package com.ixrenix.smart.engine.web.db

class TableColumn(val name: String, val type: Type, val isPrimaryKey: Boolean = false, val isNotNull: Boolean = false, val defaultValue: Any? = null) {
    enum class Type(val s: String) {
        TEXT("TEXT"), REAL("REAL"), INTEGER("INTEGER"), BLOB("BLOB"), ANY("");
    }
}
