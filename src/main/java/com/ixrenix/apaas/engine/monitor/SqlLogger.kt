package com.ixrenix.apaas.engine.monitor

/**
 * Removes the items at indices from (inclusive) to to (exclusive). Indices past the end are
 * ignored, and nothing is removed when from >= to.
 */
fun <T> MutableList<T>.remove(from: Int, to: Int) {
    val end = minOf(to, size)
    if (from in 0 until end) subList(from, end).clear()
}

/** Keeps the latest offline SQL statements that scripts ran, for the debug bar. */
object SqlLogger {
    private const val MAX = 200
    private val cache = mutableListOf<String>()

    @Synchronized
    fun log(sql: String?) {
        if (sql.isNullOrEmpty()) return
        cache.add(sql)
        if (cache.size > MAX) cache.remove(0, cache.size - MAX)
    }

    fun logInsertSql(metaName: String, data: Map<*, *>, replace: Boolean): String {
        val cols = data.keys.joinToString(",")
        val values = data.values.joinToString(",") { quote(it) }
        val sql = "INSERT ${if (replace) "OR REPLACE " else ""}INTO $metaName ($cols) VALUES ($values)"
        log(sql)
        return sql
    }

    fun logDeleteSql(metaName: String, list: List<*>): List<String> = list.map { row ->
        val where = (row as? Map<*, *>)?.entries?.joinToString(" AND ") { "${it.key}=${quote(it.value)}" }
        val sql = "DELETE FROM $metaName" + if (where.isNullOrEmpty()) "" else " WHERE $where"
        log(sql)
        sql
    }

    @Synchronized
    fun getCacheSqlList(): List<String> = cache.reversed()

    @Synchronized
    fun cleanAllLog() = cache.clear()

    private fun quote(v: Any?): String = if (v == null) "NULL" else "'" + v.toString().replace("'", "''") + "'"
}
