/*
 * Helpers that find a column's index by key and build a header title from a raw title or fallback
 * name.
 */
package com.ixrenix.apaas.widget.table2.column

/**
 * 按 code 优先、name 次之在列列表中查找列索引；未找到返回 -1。
 */
fun List<ColumnDef>.indexOfColumnByKey(key: String?): Int {
    // A null or empty key returns -1 here, so a column whose code or name is empty never matches.
    if (key.isNullOrEmpty()) return -1
    var idx = indexOfFirst { it.code == key }
    if (idx >= 0) return idx
    // Reached only when no code matched, so a code match at any index wins over a name match at an
    // earlier index.
    idx = indexOfFirst { it.name == key }
    return idx
}

/**
 * 表头标题：[rawTitle] 非空时取其去除首尾空白的结果，否则取 [fallbackName] 去除首尾空白的结果，两者皆为空时返回空串。
 */
fun resolveHeaderTitle(rawTitle: String?, fallbackName: String?): String =
    rawTitle?.trim() ?: fallbackName?.trim().orEmpty()
