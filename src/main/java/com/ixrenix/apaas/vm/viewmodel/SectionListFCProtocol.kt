/*
 * Implements the default array-control scripting operations for a sectioned list. Each operation
 * works directly on the mutable section list from getSectionsVM and on each section's rowsVM. The
 * row-changing methods and deleteSections edit those view models in place, then call
 * refreshSectionsVMPosition before reloadView, so the stored section and row positions match the
 * new order. insertSections only calls createSectionVM and reloadView. Incoming data is wrapped in
 * UpdateValue and must be a list, or the call returns false. The read methods take counts and
 * index paths from the current view models, while getCurrentRowVMs and getTotalRowVMs return new
 * empty lists.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.vm.model.SectionRowVM
import kotlin.math.max
import kotlin.math.min

/**
 * 分组列表的数组控件 FlyCode 操作默认实现，修改数据后刷新位置并重新加载视图
 */
interface SectionListFCProtocol: ArrayControlFCProtocol, SectionListBasicFCProtocol {

    override fun getFocusRowIndexPath(): Map<*, *> {
        return focusFormIndexPath.convertToMap()
    }

    override fun getArrayControlData(getter: FCArrayControlValueGetter, scope: String?, isExhaustive: Boolean): List<Map<String, Any?>>? {
        // The value is read only when this object is also an FCControlProtocol. Otherwise, or when
        // the value is not a list, the result is null.
        val json = (this as? FCControlProtocol)?.fetchControlValue(getter)
        val result: List<Map<String, Any?>>? = UpdateValue(json).let { if (it.dataIsList()) it.convertToList() else null }
        return result
    }

    override fun reloadRows(
        sectionsData: Array<Map<*, *>>?,
        indexPath: List<Map<*, *>>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        val setterMixture = setter?.let { SetterMixture(it) }
        val newDataValue = UpdateValue(sectionsData)
        if (!newDataValue.dataIsList()) {
            return false
        }
        val newData = newDataValue.convertToList()
        // A null path list returns false before any change. The i-th index path is paired with the
        // i-th entry of newData.
        val indexPathList = indexPath?.map { FormIndexPath(it) } ?: return false
        indexPathList.forEachIndexed { newIndex, indexPath ->
            if (indexPath.isUnKnowIndexPath()) {
                return@forEachIndexed
            }
            val sectionVM = getSectionsVM().safeGet(indexPath.section) ?: return@forEachIndexed
            // 只替换已存在的行
            if ((sectionVM.rowsVM?.size ?: -1) <= indexPath.row) {
                return@forEachIndexed
            }
            // Extra paths with no matching data entry are skipped, and when createRowVM returns
            // null the old row stays in place.
            val newRowData = newData?.safeGet(newIndex) ?: return@forEachIndexed
            val newRowVM = createRowVM(setterMixture, newRowData) ?: return@forEachIndexed
            sectionVM.rowsVM!![indexPath.row] = newRowVM
        }
        // Positions are refreshed and true is returned even when no row was replaced.
        refreshSectionsVMPosition()
        reloadView()
        return true
    }

    override fun getCurrentRowVMs(): List<ArrayContainerRowVM> {
        return mutableListOf()
    }

    override fun getSectionNumber(): Int {
        return getSectionsVM().size
    }

    override fun getRowNumberInSection(section: Any?): Any? {
        // A section that does not resolve to an existing section yields 0 rows.
        val sectionIndex = SafeParser.safeToInt(section?.toString())
        val sectionVM = getSectionsVM().safeGet(sectionIndex)
        val rowsVM = sectionVM?.rowsVM
        val rowsSize = if (sectionVM != null && rowsVM != null) {
            rowsVM.size
        } else {
            0
        }
        return rowsSize
    }

    override fun getAllRowsIndexPath(): Any? {
        val rows: MutableList<Map<String, Any?>> = mutableListOf()
        getSectionsVM().forEach { sectionVM ->
            (sectionVM.rowsVM ?: mutableListOf()).forEach { rowVM ->
                rows.add(mapOf("section" to rowVM.sectionPosition, "row" to rowVM.rowPosition))
            }
        }
        return rows
    }

    override fun insertRows(rowsData: Array<Map<*, *>>?, indexPath: Map<*, *>?, setter: FCArrayControlValueSetter?): Boolean {
        val indexPathVM = FormIndexPath(indexPath)
        if (indexPathVM.isUnKnowIndexPath()) {
            return false
        }
        val sectionVM = getSectionsVM().safeGet(indexPathVM.section)
        if (sectionVM == null) return false
        val rowPosition = indexPathVM.row
        // The row may equal the current size, which appends: with 3 rows, row 3 appends and row 4
        // fails. A null row list counts as -1 and rejects non-negative rows.
        if (rowPosition > (sectionVM.rowsVM?.size ?: -1)) {
            return false
        }

        val setterMixture = setter?.let { SetterMixture(it) }
        val newRowsValue = UpdateValue(rowsData)
        if (!newRowsValue.dataIsList()) {
            return false
        }
        val newRows = newRowsValue.convertToList() ?: return false

        val newRowsVM: MutableList<SectionRowVM> = ArrayList()
        // Rows that createRowVM rejects are dropped, so fewer rows may be inserted than given
        // while the call still returns true.
        newRows.forEach { row ->
            createRowVM(setterMixture, row)?.let {
                newRowsVM.add(it)
            }
        }
        // The new rows go in as one block starting at the target row, and existing rows from there
        // on move down.
        sectionVM.rowsVM?.addAll(indexPathVM.row, newRowsVM)
        refreshSectionsVMPosition()
        reloadView()
        return true
    }

    override fun deleteRows(indexPaths: List<Map<*, *>>?): Boolean {
        // A null or empty list returns false.
        if (indexPaths?.isEmpty() != false) {
            return false
        }
        indexPaths.forEach {
            val indexPath = FormIndexPath(it)
            if (indexPath.isUnKnowIndexPath()) {
                return@forEach
            }
            val sectionVM = getSectionsVM().safeGet(indexPath.section) ?: return@forEach
            // Invalid or missing sections are skipped, and positions are refreshed once after all
            // deletions.
            sectionVM.removeRow(indexPath.section, indexPath.row)
        }
        refreshSectionsVMPosition()
        reloadView()
        return true
    }

    override fun getTotalRowVMs(): List<ArrayContainerRowVM> { return mutableListOf() }

    /**
     * 交换两个位置上的行
     */
    override fun moveRow(fromIndexPath: Map<*, *>?, toIndexPath: Map<*, *>?): Boolean {
        val fromIndex = FormIndexPath(fromIndexPath)
        val toIndex = FormIndexPath(toIndexPath)
        // Both rows must exist before anything changes. Otherwise the call returns false with no
        // edits. The rows are swapped, not shifted, so (0,1) and (1,0) trade places.
        val fromRow = getSectionsVM().safeGet(fromIndex.section)?.rowsVM?.safeGet(fromIndex.row) ?: return false
        val toRow = getSectionsVM().safeGet(toIndex.section)?.rowsVM?.safeGet(toIndex.row) ?: return false
        getSectionsVM().safeGet(fromIndex.section)?.rowsVM?.set(fromIndex.row, toRow)
        getSectionsVM().safeGet(toIndex.section)?.rowsVM?.set(toIndex.row, fromRow)
        refreshSectionsVMPosition()
        reloadView()
        return true
    }

    override fun updateList(rowsData: Array<Map<*, *>>?, setter: FCArrayControlValueSetter?) {
        (this as? FCControlProtocol)?.updateControlValue(rowsData, setter)
    }

    override fun insertSections(sectionsData: Array<Map<*, *>>?, sectionIndex: Int, setter: FCArrayControlValueSetter?): Boolean {
        // The index is clamped to 0..size: with 2 sections, 5 becomes 2 (append) and -1 becomes 0.
        val position = max(0, min(sectionIndex, getSectionsVM().size))
        val setterMixture = setter?.let { SetterMixture(it) }
        val newSectionsValue = UpdateValue(sectionsData)
        if (!newSectionsValue.dataIsList()) {
            return false
        }
        // A list that converts to null becomes empty. Positions are not refreshed here, unlike the
        // other edits.
        val newSecions = newSectionsValue.convertToList() ?: emptyList()
        createSectionVM(setterMixture, newSecions, position)
        reloadView()
        return true
    }

    override fun deleteSections(sectionIndexes: List<*>?): Boolean {
        if (sectionIndexes?.isEmpty() != false) {
            return false
        }

        // Only Int entries that hit an existing section are kept. Other types and out-of-range
        // indexes are ignored.
        val needRemoveSectionVMs = sectionIndexes.mapNotNull { index -> (index as? Int)?.let { getSectionsVM().safeGet(it) } }
        if (needRemoveSectionVMs.isEmpty()) {
            return false
        }
        // Removal is by the resolved objects rather than by index, so removing one section cannot
        // shift which later ones are removed.
        getSectionsVM().removeAll(needRemoveSectionVMs)
        refreshSectionsVMPosition()
        reloadView()
        return true
    }

}
