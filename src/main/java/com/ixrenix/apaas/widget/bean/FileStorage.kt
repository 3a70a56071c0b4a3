/*
 * Maps storage names such as "storage-1d" to constants. match checks the entries in declaration
 * order and returns STORAGE for any unknown string.
 */
package com.ixrenix.apaas.widget.bean

enum class FileStorage(
    var value: String
) {
    STORAGE("storage"),
    STORAGE_3M("storage-3m"),
    STORAGE_1D("storage-1d"),
    STORAGE_1Y("storage-1y");

    companion object {
        fun match(value: String): FileStorage {
            for ((_, value1) in FileStorage.entries.withIndex()) {
                if (value1.value == value) {
                    return value1
                }
            }
            return STORAGE
        }
    }
}
