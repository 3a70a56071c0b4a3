/*
 * Gives scripts read and write access to list-style controls on a form page and to the controls
 * inside their rows. Most methods run a lookup inside formPage2.dataVMSet.readVM and return that
 * block's value. The lookup keeps entries of one protocol type and takes the first that is also a
 * ViewVM whose name matches. Whole-list work (rows, sections, checks, insert, delete, move) goes
 * to ArrayControlFCProtocol; per-row values, row controls and row properties go to
 * ArrayRowControlFCProtocol. When no control matches, readers return null or a fixed default such
 * as 0, false, an empty list or an empty result map, and writers do nothing.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayCtrlOperation

/**
 * The methods here are default bodies, so any class that implements this interface gets them.
 * formPage2 is used as an inherited member; it is not declared in this interface.
 */
internal interface ArrayCtrlOperationImp : BaseOperation, ArrayCtrlOperation {
    /**
     * Unlike the other lookups, this one matches any FCControlProtocol that is a ViewVM, not only
     * list controls. The getter is passed on typed as FCGetter?. If the control is missing, or
     * fetchControlValue yields null, the result is the Int 0.
     */
    override fun getData(ctrlName: String, arrayCtrlGetter: FCArrayControlValueGetter?): Any {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<FCControlProtocol>()
                .filterIsInstance<ViewVM>().find { it.name == ctrlName }
            val targetFCProtocol = targetVM as? FCControlProtocol
            return@readVM targetFCProtocol?.fetchControlValue(arrayCtrlGetter as FCGetter?) ?: 0
        }
    }

    /**
     * Returns null when no list control has this name, so callers must handle null as well as the
     * control's own value.
     */
    override fun getCheckedRowsIndexPath(ctrlName: String): Any? {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>()
                .find { m -> m is ViewVM && m.name == ctrlName }
            targetVM?.checkedRowsIndexPath
        }
    }

    /**
     * Both a missing control and a null rowNumber collapse to 0. Callers cannot tell an empty list
     * from an unknown name.
     */
    override fun getRowNumber(ctrlName: String): Any {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>()
                .find { m -> m is ViewVM && m.name == ctrlName }
            var rowNumber: Any? = null
            targetVM?.let { vm -> rowNumber = vm.rowNumber }
            return@readVM rowNumber ?: 0
        }
    }

    /**
     * As with getRowNumber, a missing control or a null count gives 0.
     */
    override fun getCheckedNumber(arrayCtrlName: String): Int {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>()
                .find { m -> m is ViewVM && m.name == arrayCtrlName }
            var checkedNumber: Int? = null
            targetVM?.let { vm -> checkedNumber = vm.checkedNumber }
            return@readVM checkedNumber ?: 0
        }
    }

    /**
     * Null when the name matches no list control.
     */
    override fun getAllRowsIndexPath(arrayName: String): Any? {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>()
                .find { m -> m is ViewVM && m.name == arrayName }
            targetVM?.allRowsIndexPath
        }
    }

    /**
     * Turns flat row numbers into index paths, all in section 0, with string values. For example,
     * indexes [2, 5] become [{row="2", section="0"}, {row="5", section="0"}]. Returns false only
     * when the control is missing; otherwise the result comes from deleteRows.
     */
    override fun delete(arrayCtrlName: String, indexes: IntArray?): Boolean {
        return formPage2.dataVMSet.readVM {
            val targetVM : ArrayControlFCProtocol? = it.filterIsInstance<ArrayControlFCProtocol>().find { m ->
                m is ViewVM && m.name == arrayCtrlName
            }
            if(targetVM == null) {
                return@readVM false
            }
            val indexPath = mutableListOf<Map<*, *>>()
            // Precondition: indexes must be non-null once the control has been found, because the
            // !! throws on null.
            indexes!!.forEach { i ->
                val map = hashMapOf<String, String>()
                map["row"] = i.toString()
                map["section"] = "0"
                indexPath.add(map)
            }
            targetVM.deleteRows(indexPath)
        }
    }

    /**
     * Inserts the given rows at the start or end of section 0 of the list. The value of the readVM
     * block, including the false for a missing control, is dropped, so callers get no success
     * signal.
     */
    override fun appendData(arrayCtrlName: String, jsonArray: Array<MutableMap<Any, Any?>>?, position: String?,
                            setter: FCArrayControlValueSetter?
    ) {
        formPage2.dataVMSet.readVM {
            val targetVM : ArrayControlFCProtocol? = it.filterIsInstance<ArrayControlFCProtocol>()
                .find { m -> m is ViewVM && m.name == arrayCtrlName }
            if(targetVM == null) {
                return@readVM false
            }
            // Precondition: rowNumber must hold an Int here. A null or other type makes the cast
            // throw.
            val count = targetVM.rowNumber as Int
            val indexPath = hashMapOf<Any, Any>()
            // Only the exact string "head" inserts at row 0. Null or any other position appends at
            // row = current count; with 3 rows, that gives {section="0", row="3"}.
            if (position != null && position == "head") {
                indexPath["section"] = "0"
                indexPath["row"] = "0"
            } else {
                indexPath["section"] = "0"
                indexPath["row"] = count.toString()
            }
            targetVM.insertRows(jsonArray, indexPath, setter)
        }
    }

    /**
     * Row-level readers search for ArrayRowControlFCProtocol rather than ArrayControlFCProtocol,
     * and yield null when nothing matches.
     */
    override fun getArrayRowValue(arrayCtrlName: String, indexPath: Map<Any, Any?>?, key: String?): Any? {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.getArrayRowValue(indexPath, key)
        }
    }

    /**
     * Returns null when no row-capable control has this name; otherwise passes the index path and
     * key list on unchanged.
     */
    override fun getArrayRowValues(arrayCtrlName: String, indexPath: Map<*, *>?, keys: MutableList<String>?): Map<*, *>? {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.getArrayRowValues(indexPath, keys)
        }
    }

    /**
     * Reads a named control inside one row. The getter is forwarded as given.
     */
    override fun getArrayRowControlValue(arrayCtrlName: String, indexPath: Map<Any, Any?>?, ctrlName: String?, getter: FCControlValueGetter?): Any? {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.getArrayRowControlValueByName(indexPath, ctrlName, getter)
        }
    }

    /**
     * Null control or trigger names are passed on as empty strings. The event call's result is
     * discarded, so this method returns null on every path.
     */
    override fun callControlTriggerEvent(arrayCtrlName: String, indexPath: Map<Any, Any?>?, ctrlName: String?, triggerName: String?): Any? {
        formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.callArrayRowControlTriggerEvent(indexPath, ctrlName ?: "", triggerName ?: "")
        }
        return null
    }

    /**
     * Writes one key of one row. It does nothing when the list control is missing.
     */
    override fun setArrayRowValue(arrayCtrlName: String, indexPath: Map<Any, Any?>?, key: String?, value: Any?) {
        formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.setArrayRowValue(indexPath, key, value)
        }
    }

    /**
     * Like setArrayRowValue, but targets a named control inside the row and passes the setter
     * along.
     */
    override fun setArrayRowControlValue(arrayCtrlName: String, indexPath: Map<Any, Any?>?, ctrlName: String?, newValue: Any?, setter: FCSetter?) {
        formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.setArrayRowControlValueByName(indexPath, ctrlName, newValue, setter)
        }
    }

    /**
     * indexPath is forwarded as Any?, untyped, to the row control.
     */
    override fun setArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?, isChecked: Boolean) {
        formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.setArrayRowIsChecked(indexPath, isChecked)
        }
    }

    /**
     * A missing control or a null answer is reported as false, not a picker.
     */
    override fun isArrayRowPickerControl(arrayCtrlName: String, indexPath: Map<Any, Any?>?, ctrlName: String?): Boolean {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.isArrayRowPickerControl(indexPath, ctrlName)
        } ?: false
    }

    /**
     * An indexPath that is not a Map reaches the control as null. A missing control or a null
     * result gives false.
     */
    override fun getArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?): Any? {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.getArrayRowIsChecked(indexPath as? Map<*, *>)
        } ?: false
    }

    /**
     * Replaces the option list of a picker inside one row. It does nothing when the list is
     * missing.
     */
    override fun setArrayRowPickerControlValue(arrayCtrlName: String, indexPath: Map<Any, Any?>?, ctrlName: String?, options: Array<MutableMap<Any, Any>>?, setter: FCPickerControlOptionSetter?) {
        formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.setArrayRowPickerControlValueByName(indexPath, ctrlName, options, setter)
        }
    }

    /**
     * Passes the new rows and setter to the control's updateList; returns nothing and ignores a
     * missing control.
     */
    override fun updateList(
        arrayCtrlName: String,
        rowsData: Array<MutableMap<Any, Any?>>?,
        setter: FCArrayControlValueSetter?
    ) {
        formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.updateList(rowsData, setter)
        }
    }

    /**
     * Zero sections is reported both for an empty list and for an unknown name.
     */
    override fun getSectionNumber(arrayCtrlName: String): Int {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            return@readVM targetVM?.sectionNumber
        } ?: 0
    }

    /**
     * The index list is forwarded to getArrayControlInIndex. The result is null when the list is
     * missing.
     */
    override fun getArrayRowInIndex(arrayCtrlName: String, indexs: MutableList<Int>): Any? {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            return@readVM targetVM?.getArrayControlInIndex(indexs)
        }
    }

    /**
     * Unlike delete, this takes full index paths with Int values and passes them through
     * unconverted. A missing control or a null result gives false.
     */
    override fun deleteRows(arrayCtrlName: String, indexPaths: List<Map<String, Int>>?): Boolean {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            return@readVM targetVM?.deleteRows(indexPaths)
        } ?: false
    }

    /**
     * Section indexes are forwarded untyped. A missing control or a null result gives false.
     */
    override fun deleteSections(arrayCtrlName: String, sectionIndexes: List<Any?>?): Boolean {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            return@readVM targetVM?.deleteSections(sectionIndexes)
        } ?: false
    }

    /**
     * Inserts rows as a section at sectionIndex. False when the control is missing or returns
     * null.
     */
    override fun insertSections(ctrlName: String, rowsData: Array<MutableMap<Any, Any?>>?, sectionIndex: Int, setter: FCArrayControlValueSetter?): Boolean {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == ctrlName }
            return@readVM targetVM?.insertSections(rowsData, sectionIndex, setter)
        } ?: false
    }

    /**
     * section is forwarded as given. A missing control or a null count gives 0.
     */
    override fun getRowNumberInSection(arrayCtrlName: String, section: Any?): Any {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            return@readVM targetVM?.getRowNumberInSection(section)
        } ?: 0
    }

    /**
     * Caller supplies the index path directly, unlike appendData. False when the control is
     * missing or returns null.
     */
    override fun insertRows(ctrlName: String,rowsData: Array<MutableMap<Any, Any?>>?, indexPath: Map<Any, Any?>?, setter: FCArrayControlValueSetter?): Boolean {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == ctrlName }
            return@readVM targetVM?.insertRows(rowsData, indexPath, setter)
        } ?: false
    }

    /**
     * Rewrites the rows at the given index paths. False if the control is missing or returns null.
     */
    override fun reloadRows(ctrlName: String, rowsData: Array<MutableMap<Any, Any?>>?, indexPath: List<Map<Any, Any?>>?, setter: FCArrayControlValueSetter?): Boolean {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == ctrlName }
            return@readVM targetVM?.reloadRows(rowsData, indexPath, setter)
        } ?: false
    }

    /**
     * Returns an empty ArrayList rather than null, so callers can iterate without a null check.
     */
    override fun getArrayContainerData(arrayCtrlName: String, getter: FCArrayControlValueGetter?, scope:String?, isExhaustive: Boolean): MutableList<*> {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            return@readVM targetVM?.getArrayControlData(getter, scope, isExhaustive)
        } ?: arrayListOf<Any?>()
    }

    /**
     * The fallback map with empty sameData, sameIndexes and otherData lists is built before the
     * lookup. It is returned only when the control is missing or its sameCheck yields null, so
     * callers always see the same three keys in that case.
     */
    override fun sameCheck(arrayCtrlName: String, checkData: Array<MutableMap<Any, Any?>>?, keys: List<Any?>?, rule: String?): Any? {
        val defaultResult = hashMapOf<String, Any>()
        val sameData = mutableListOf<Any?>()
        val sameIndexes = mutableListOf<Any?>()
        val otherData = mutableListOf<Any?>()
        defaultResult["sameData"] = sameData
        defaultResult["sameIndexes"] = sameIndexes
        defaultResult["otherData"] = otherData
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            return@readVM targetVM?.sameCheck(checkData, keys, rule)
        } ?: defaultResult
    }

    /**
     * A null name returns false without touching the VM set.
     */
    override fun updateRows(arrayCtrlName: String?, rowsData: Array<MutableMap<Any, Any?>>?, indexes: IntArray?, setter: FCArrayControlValueSetter?): Boolean {
        if (arrayCtrlName == null) {
            return false
        }
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            return@readVM targetVM?.updateRowsData(rowsData, indexes, setter)
        } ?: false
    }

    /**
     * Null when the name matches no list control.
     */
    override fun getIndexInScope(arrayCtrlName: String, scope: String): Any? {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            return@readVM targetVM?.getIndexesInScope(scope)
        }
    }

    /**
     * A null name returns true, while a missing control yields false.
     */
    override fun moveRow(
        name: String?,
        fromIndexPath: Map<Any, Any?>?,
        toIndexPath: Map<Any, Any?>?
    ): Boolean {
        if(name == null) {
            return true
        }
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == name }
            return@readVM targetVM?.moveRow(fromIndexPath, toIndexPath)
        // A missing control or a null result is reported as a failed move.
        } ?: false
    }

    /**
     * Null when the list is missing or has no focused row.
     */
    override fun getArrayCtrlFocusRowIndexPath(arrayCtrlName: String): Map<*, *>? {
        return formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            return@readVM targetVM?.focusRowIndexPath
        }
    }

    /**
     * Values are strings, as setHidden and setRequired show with "1" and "0". An indexPath that is
     * not a Map is forwarded as null.
     */
    override fun setProperty(newValue: String?, propertyName: String?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        formPage2.dataVMSet.readVM {
            val targetVM = it.filterIsInstance<ArrayRowControlFCProtocol>().find { m -> m is ViewVM && m.name == arrayCtrlName }
            targetVM?.setArrayRowCtrlProperty(newValue, propertyName, indexPath as? Map<*,*>, ctrlName)
        }
    }

    /**
     * A null isHidden counts as false and writes "0" to the "hidden" property. A null list name
     * does nothing.
     */
    override fun setHidden(isHidden: Boolean?, ctrlName: String?, arrayCtrlName: String?, indexPath: Any?) {
        if(arrayCtrlName == null) {
            return
        }
        setProperty(if(isHidden == true) "1" else "0", "hidden", ctrlName, arrayCtrlName, indexPath)
    }

    /**
     * Same shape as setHidden, but writes the "required" property. A null isRequired gives "0".
     */
    override fun setRequired(isRequired: Boolean?, ctrlName: String?, arrayCtrlName: String?, indexPath: Any?) {
        if(arrayCtrlName == null) {
            return
        }
        setProperty(if(isRequired == true) "1" else "0", "required", ctrlName, arrayCtrlName, indexPath)
    }
}
