/*
 * Extends CtrlOperation for a control holding indexed items: it updates the tags at an index,
 * reads the URL at an index and counts the items.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

interface PhotoCtrlOperation : CtrlOperation {
    fun updateTag(ctrlName: String, index: Int, tags: List<String>)
    fun getUrl(ctrlName: String, index: Int): String?
    fun getCount(ctrlName: String): Int
}
