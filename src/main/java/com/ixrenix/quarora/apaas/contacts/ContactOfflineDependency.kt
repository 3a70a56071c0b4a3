package com.ixrenix.quarora.apaas.contacts

/** The offline tables that the contacts pages read (ContactsDataGenerator): people and organization units. */
object ContactOfflineDependency {
    val TABLES: Set<String> = setOf("pl_contact", "pl_contactorg")
}
