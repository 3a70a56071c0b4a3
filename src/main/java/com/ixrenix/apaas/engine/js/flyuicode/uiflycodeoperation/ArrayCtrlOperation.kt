/*
 * Exposes script-facing operations on list-like controls (appending, inserting, deleting, moving,
 * reloading and updating rows and sections, and reading counts, checked rows, focus and data) as
 * default methods of an interface. Each method runs a block inside formPage2.dataVMSet.readVM,
 * takes the first view model there that is both a ViewVM and an ArrayControlFCProtocol with the
 * requested name, and hands its arguments to that control. When no control matches, or the control
 * returns null, most methods fall back to a neutral value such as false, 0, an empty list or an
 * empty result map. Row positions are passed as maps with string-valued "section" and "row" keys.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter

interface ArrayCtrlOperation : BaseOperation, UIFlyCodeOperation {
    override fun appendData(
        arrayCtrlName: String,
        jsonArray: Array<Map<Any, Any>>?,
        position: String?,
        setter: FCArrayControlValueSetter?
    ) {
        // The control's insertRows result is not returned, and the trailing "?: false" only sets
        // the block's value, so callers cannot tell whether anything was appended or whether a
        // control with this name exists.
        formPage2.dataVMSet.readVM {
            // The match needs both interfaces plus an equal name, and firstOrNull stops at the
            // first hit. If two view models share a name, only the earlier one in the set is ever
            // changed, and the same rule holds in every method below.
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.let { array: ArrayControlFCProtocol ->
                @Suppress("UNCHECKED_CAST")
                val rowNumber: Int = array.rowNumber as Int
                // A newly created map per call, so the control receives a map that no other call
                // shares.
                val indexPath: MutableMap<Any, Any> = hashMapOf()
                // Only the exact string "head" inserts at the top. Null or any other value appends
                // after the last row. Example: with rowNumber 5, "head" gives {section "0", row
                // "0"}, and anything else gives {section "0", row "5"}.
                if (position == "head") {
                    indexPath["section"] = "0"
                    indexPath["row"] = "0"
                } else {
                    // Section is always "0", so appending only ever targets the first section,
                    // even when the control has more than one.
                    indexPath["section"] = "0"
                    indexPath["row"] = "$rowNumber"
                }
                array.insertRows(jsonArray, indexPath, setter)
            } ?: false
        }

    }

    /**
     * Turns plain row indexes into section-0 index paths and deletes them. It returns false when
     * no control has this name.
     */
    override fun delete(arrayCtrlName: String, indexes: IntArray?): Boolean {
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.let { array ->
                val indexPaths = arrayListOf<MutableMap<Any, Any>>()
                // The non-null assertion is only reached once a control is found, so a null
                // indexes array throws only when the name matches a control. With no match, the
                // call quietly returns false.
                for (index: Int in indexes!!) {
                    // Example: indexes [2, 4] become [{"row":"2","section":"0"},
                    // {"row":"4","section":"0"}]. Duplicates and order are passed on unchanged,
                    // and the control decides how to treat them.
                    val obj = hashMapOf<Any, Any>()
                    obj["row"] = "$index"
                    obj["section"] = "0"
                    indexPaths.add(obj);
                }
                array.deleteRows(indexPaths)
            } ?: false
        }
    }

    /**
     * @param {Object} indexPaths 待删除行的indexPath的数组
     */
    fun deleteRows(arrayCtrlName: String, indexPaths: List<Map<Any, Any>>?): Boolean {
        // Unlike delete, the index paths go to the control as the caller gave them, so they may
        // name sections other than 0.
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.deleteRows(indexPaths)

        } ?: false
    }

    /**
     * @param {Object} sectionIndexes 待删除的区索引数组
     */
    fun deleteSections(arrayCtrlName: String, sectionIndexes: List<Any>?): Boolean {
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.deleteSections(sectionIndexes)

        } ?: false
    }


    /**
     * 获取arrayControl的allRowsIndexPath方法
     */
    override fun getAllRowsIndexPath(arrayName: String): Any? {
        // There is no fallback here, so a missing control yields null, not an empty collection.
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayName
            } as ArrayControlFCProtocol?
            arrayProtocol?.allRowsIndexPath
        }
    }

    /**
     * 获取数组型控件下属控件的值的列表
     */
    override fun getArrayContainerData(
        arrayCtrlName: String,
        getter: FCArrayControlValueGetter?,
        scope: String?,
        isExhaustive: Boolean
    ): List<*> {
        // The control's data is cast to a list of maps without checking its element type. Only a
        // missing control or a null result turns into a new empty list.
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.getArrayControlData(getter, scope, isExhaustive) as List<Map<Any, Any>>?
        } ?: arrayListOf<Any>()
    }

    /**
     * 获取聚焦的行的indexPath
     */
    override fun getArrayCtrlFocusRowIndexPath(arrayCtrlName: String): Map<out Any?, Any?>? {
        // The value from readVM is cast to a map, so a missing control gives null.
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.getFocusRowIndexPath()

        } as Map<out Any?, Any?>?
    }

    /**
     * 获取被选中的行的个数，单选都是对应的 1， 多选情况下为模型中被勾选的个数。
     */
    override fun getCheckedNumber(arrayCtrlName: String): Int {
        // The count is cast to Int?, which means a missing control or a null count both read as 0.
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.checkedNumber

        } as Int? ?: 0
    }

    /**
     * 获取被选中的数据对应的indexPath
     */
    override fun getCheckedRowsIndexPath(ctrlName: String): Any? {
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == ctrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.checkedRowsIndexPath

        }
    }

    /**
     * 获取控件数据，只针对数组类控件
     * 该方法可直接取表格某个cell中的某项的值和实体model中的值
     */
    override fun getData(ctrlName: String, arrayCtrlGetter: FCArrayControlValueGetter?): Any {
        // This matches any FCControlProtocol view model with the name, not just array controls.
        // The getter is cast to FCGetter before it is passed to fetchControlValue, and a null
        // result turns into 0.
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: FCControlProtocol? = it.firstOrNull { vm ->
                vm is FCControlProtocol && vm is ViewVM && vm.name == ctrlName
            } as FCControlProtocol?
            arrayProtocol?.fetchControlValue(arrayCtrlGetter as FCGetter?)

        } ?: 0
    }

    /**
     * 获取arrayControl的rowNumber方法
     */
    override fun getRowNumber(ctrlName: String): Any {
        // The row count is returned untyped. getRowNumber gives 0 when the control is missing,
        // while appendData casts the same property to Int.
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == ctrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.rowNumber
        } ?: 0
    }

    /**
     * 获取arrayControl的getRowNumberInSection方法
     */
    override fun getRowNumberInSection(arrayCtrlName: String, section: Any?): Any {
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.getRowNumberInSection(section)

        } ?: 0
    }

    /**
     * 获取arrayControl的sectionNumber方法
     */
    override fun getSectionNumber(arrayCtrlName: String): Int {
        // Like getCheckedNumber, a missing control or a null section count both read as 0.
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.sectionNumber
        } as Int? ?: 0
    }

    /**
     * @param {Object} indexPath indexPath.section === null || undefined 时，新建一个section
     */
    override fun insertRows(
        ctrlName: String,
        rowsData: Array<Map<Any, Any>>?,
        indexPath: Map<Any, Any>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        // The index path is passed through unchanged. Per the existing doc, a missing section
        // entry asks the control to create a new section.
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == ctrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.insertRows(rowsData, indexPath, setter)

        } ?: false
    }

    /**
     * @param {Object} sectionIndex 添加区索引，maxSectionIndex偏移
     */
    override fun insertSections(
        ctrlName: String,
        rowsData: Array<Map<Any, Any>>?,
        sectionIndex: Int,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        // Returns false when no control has this name or when the control returns null.
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == ctrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.insertSections(rowsData, sectionIndex, setter)

        } ?: false
    }

    /**
     * @param {String} name 数组型容器控件名
     * @param {HashMap} fromIndexPath e.g. {"row": "3","section": "0"}
     * @param {HashMap} toIndexPath e.g. {"row": "1","section": "0"}
     */
    fun moveRow(
        name: String?,
        fromIndexPath: Map<Any, Any>?,
        toIndexPath: Map<Any, Any>?
    ): Boolean {
        // A null name skips the lookup completely. Whether or not a control is found and moved,
        // the method still returns true, so its result says nothing about success.
        name?.let {
            formPage2.dataVMSet.readVM {
                val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                    vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == name
                } as ArrayControlFCProtocol?
                arrayProtocol?.moveRow(fromIndexPath, toIndexPath)

            }
        }
        return true
    }

    /**
     * Replaces the data of the rows at the given index paths through the setter. It returns false
     * if the control is missing or gives back null.
     */
    override fun reloadRows(
        ctrlName: String,
        rowsData: Array<Map<Any, Any>>?,
        indexPath: List<Map<Any, Any>>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == ctrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.reloadRows(rowsData, indexPath, setter)
        } ?: false
    }

    /**
     * 数据一致性校验
     *
     * @param {Object} checkData e.g. [{ "code": "5"},{ "code": "6"}]
     * @param {Array} keys e.g. ["code"]
     * @param {Object} rule e.g. { "key": "rowdata.nodeName === 'gateway'"}
     *
     * @return {Object} sameData 重复的数据
     * @return {Object} otherData 过滤掉重复后的源数据
     */
    override fun sameCheck(
        arrayCtrlName: String,
        checkData: Array<Map<Any, Any>>?,
        keys: List<Any>?,
        rule: String?
    ): Any {
        // The default result is built on every call, even when a control answers. It keeps the
        // same three keys the caller reads, with empty lists, so a missing control looks like "no
        // duplicates and no remaining data".
        val re = hashMapOf<Any, Any>("sameData" to arrayListOf<Any>(),
            "sameIndexes" to arrayListOf<Any>(),
            "otherData" to arrayListOf<Any>())
        return formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.sameCheck(checkData, keys, rule)
        } ?: re
    }

    /**
     * Has no return value, so callers cannot detect a missing control.
     */
    override fun updateList(
        arrayCtrlName: String,
        rowsData: Array<Map<Any, Any>>?,
        setter: FCArrayControlValueSetter?
    ) {
        formPage2.dataVMSet.readVM {
            val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            } as ArrayControlFCProtocol?
            arrayProtocol?.updateList(rowsData, setter)
        }
    }

    /**
     * Unlike updateList, this method accepts a nullable name and reports the control's result.
     */
    override fun updateRows(
        arrayCtrlName: String?,
        rowsData: Array<Map<Any, Any>>?,
        indexes: IntArray?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        // The result stays false when the name is null, because then the lookup never runs.
        var ret = false
        arrayCtrlName?.let {
            ret = formPage2.dataVMSet.readVM {
                val arrayProtocol: ArrayControlFCProtocol? = it.firstOrNull { vm ->
                    vm is ArrayControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
                } as ArrayControlFCProtocol?
                arrayProtocol?.updateRowsData(rowsData, indexes, setter)
            } ?: false
        }
        // Example: a null name, an unmatched name and a control returning null all give false
        // here. Only the control's own result can make it true.
        return ret
    }


}
