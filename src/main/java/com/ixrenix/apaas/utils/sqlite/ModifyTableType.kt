/*
 * Lists three table operations: AUTOINSERT, CREATE and DROP.
 */
package com.ixrenix.apaas.utils.sqlite

enum class ModifyTableType {
    AUTOINSERT,
    CREATE,
    DROP
}
