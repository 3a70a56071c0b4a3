/*
 * Enumerates three table modification kinds, AUTOINSERT, CREATE and DROP, declared here without
 * behaviour.
 */
package com.ixrenix.smart.engine.web.db

enum class ModifyTableType {
    AUTOINSERT,
    CREATE,
    DROP
}
