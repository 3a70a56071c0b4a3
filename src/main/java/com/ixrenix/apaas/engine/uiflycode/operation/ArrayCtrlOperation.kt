package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter

/**
 * Rows are addressed in two ways: as flat Int indexes (delete, updateRows) or as index-path maps
 * (most other calls).
 */
interface ArrayCtrlOperation {
    //获取容器控件关联控件的数据
    fun getArrayContainerData(arrayCtrlName: String, getter: FCArrayControlValueGetter?, scope:String?, isExhaustive: Boolean): MutableList<*>

    /**
     * The declared result is non-null Any, unlike getArrayContainerData, which returns a List.
     */
    fun getData(ctrlName: String, arrayCtrlGetter: FCArrayControlValueGetter?): Any

    fun setArrayRowControlValue(arrayCtrlName: String, indexPath: Map<Any, Any?>?, ctrlName: String?, newValue: Any?, setter: FCSetter?)

    /**
     * This takes flat indexes. To remove rows by index-path maps, use deleteRows.
     */
    fun delete(arrayCtrlName: String, indexes: IntArray?): Boolean
    fun getArrayCtrlFocusRowIndexPath(arrayCtrlName: String): Map<*, *>?
    fun getRowNumber(ctrlName: String): Any
    fun getCheckedNumber(arrayCtrlName: String): Int
    fun getSectionNumber(arrayCtrlName: String): Int
    fun getRowNumberInSection(arrayCtrlName: String, section: Any?): Any
    /**
     * The parameter here is named arrayName, not arrayCtrlName.
     */
    fun getAllRowsIndexPath(arrayName: String): Any?
    fun getCheckedRowsIndexPath(ctrlName: String): Any?

    fun getIndexInScope(arrayCtrlName: String, scope: String): Any?
    fun updateList(
        arrayCtrlName: String,
        rowsData: Array<MutableMap<Any, Any?>>?,
        setter: FCArrayControlValueSetter?)

    /**
     * The batch row operations return a Boolean, but updateList and appendData return nothing.
     */
    fun reloadRows(ctrlName: String, rowsData: Array<MutableMap<Any, Any?>>?, indexPath: List<Map<Any, Any?>>?, setter: FCArrayControlValueSetter?): Boolean

    fun updateRows(arrayCtrlName: String?, rowsData: Array<MutableMap<Any, Any?>>?, indexes: IntArray?, setter: FCArrayControlValueSetter?): Boolean

    fun insertRows(ctrlName: String,rowsData: Array<MutableMap<Any, Any?>>?, indexPath: Map<Any, Any?>?, setter: FCArrayControlValueSetter?): Boolean

    /**
     * Index paths here are typed Map<String, Int?>, which is narrower than the Map<Any?, Any?>
     * used by single-row calls.
     */
    fun deleteRows(arrayCtrlName: String, indexPaths: List<Map<String, Int>>?): Boolean
    fun deleteSections(arrayCtrlName: String, sectionIndexes: List<Any?>?): Boolean
    fun insertSections(ctrlName: String, rowsData: Array<MutableMap<Any, Any?>>?, sectionIndex: Int, setter: FCArrayControlValueSetter?): Boolean

    /**
     * position is passed as free text; its allowed values are not checked here.
     */
    fun appendData(arrayCtrlName: String, jsonArray: Array<MutableMap<Any, Any?>>?, position: String?,
                            setter: FCArrayControlValueSetter?)

    /**
     * The result is nullable, unlike most getters in this interface.
     */
    fun sameCheck(arrayCtrlName: String, checkData: Array<MutableMap<Any, Any?>>?, keys: List<Any?>?, rule: String?): Any?
    fun getArrayRowValues(arrayCtrlName: String, indexPath: Map<*, *>?, keys: MutableList<String>?): Map<*, *>?
    fun getArrayRowValue(arrayCtrlName: String, indexPath: Map<Any, Any?>?, key: String?): Any?
    /**
     * Entries in indexs may be null.
     */
    fun getArrayRowInIndex(arrayCtrlName: String, indexs: MutableList<Int>): Any?
    fun setArrayRowValue(arrayCtrlName: String, indexPath: Map<Any, Any?>?, key: String?, value: Any?)
    fun moveRow(
        name: String?,
        fromIndexPath: Map<Any, Any?>?,
        toIndexPath: Map<Any, Any?>?): Boolean
    /**
     * indexPath is typed Any? here, not Map, so callers may pass other shapes.
     */
    fun setArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?, isChecked: Boolean)
    fun getArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?): Any?
    fun setArrayRowPickerControlValue(arrayCtrlName: String, indexPath: Map<Any, Any?>?, ctrlName: String?, options: Array<MutableMap<Any, Any>>?, setter: FCPickerControlOptionSetter?)
    fun getArrayRowControlValue(arrayCtrlName: String, indexPath: Map<Any, Any?>?, ctrlName: String?, getter: FCControlValueGetter?): Any?
    /**
     * This is the row-scoped form of CtrlOperation.callControlTriggerEvent, and unlike that one it
     * returns a value.
     */
    fun callControlTriggerEvent(arrayCtrlName: String, indexPath: Map<Any, Any?>?, ctrlName: String?, triggerName: String?): Any?

    fun isArrayRowPickerControl(arrayCtrlName: String, indexPath: Map<Any, Any?>?, ctrlName: String?): Boolean

    /**
     * These three calls take indexPath as Any?, like the ArrayRowCtrlOperation setters.
     */
    fun setHidden(isHidden: Boolean?, ctrlName: String?, arrayCtrlName: String?, indexPath: Any?)
    fun setProperty(newValue: String?, propertyName: String?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?)

    fun setRequired(isRequired: Boolean?, ctrlName: String?, arrayCtrlName: String?, indexPath: Any?)
}
