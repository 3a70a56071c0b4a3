/*
 * Holds the header and row view models of one section.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.vm.model.SectionRowVM

class SectionListRow {
    var headerVM: SectionRowVM? = null

    var rowsVM: MutableList<SectionRowVM>? = null

    fun removeRow(section: Int, row: Int) {
        // Removes only the first row whose row and section positions are both non-null and match;
        // a null list or no match does nothing.
        val rowVM = rowsVM?.firstOrNull {
            it.rowPosition != null && row == it.rowPosition &&
                    it.sectionPosition != null && section == it.sectionPosition
        }
        rowVM?.let { rowsVM?.remove(it) }
    }
}
