/*
 * Base view model for array controls that hold repeated rows of sub-controls. It keeps every row
 * in rowVMs, the rows that pass the current cache search in showingRowVMs, and the row last
 * touched in focusIndexPath. fetchVMs and fetchValue read the rows by scope (all, modified,
 * focused, checked) and pack each row's data under keyName. Picker option loads raised inside rows
 * go through a shared cache: shouldRequestOption serves cached options or holds back duplicate
 * requests, and acceptInnerCtrl stores the reply and hands it to every row waiting on the same
 * parameters. createRowVM builds rows by reflection from rowClass and wires each row's events back
 * through ArrayControlCallbackImp, which tags each event with the row's identifier.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.utils.safeGet
import android.text.TextUtils
import android.util.Log
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.PageCacheSetValueDelegate
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayColControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheConditionProperty
import com.ixrenix.apaas.engine.bizuiengine.protocol.CacheSearchProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.utils.SafeParser
import java.util.stream.IntStream

/**
 * 判断一行的数据是否被修改过，是否与初始值相同
 */
fun isModifiedRow(row: ArrayContainerRowVM): Boolean {
        // Only FormControlViewModel children are compared. The loop stops at the first one that
        // differs from its original value, and a row with no such child counts as unmodified.
        var result = false
        for (model in row.rowVMs) {
            if (model is FormControlViewModel) {
                result = !model.isSameAsOriginValue()
                if (result) {
                    break
                }
            }
        }
        return result
    }

/**
 * Each sub view model is detached from its behavior and then destroyed before the list is emptied,
 * so the removed rows are no longer bound to views.
 */
internal fun MutableList<ArrayContainerRowVM>.clearRowVMs() {
    this.forEach { rowVM ->
        rowVM.rowVMs.forEach {
            it.behavior = null
            it.onDestroy()
        }
    }
    this.clear()
}

internal fun MutableList<ArrayContainerRowVM>.removeRowVM(position: Int) {
    // When safeGet yields null for the position, the method returns and the list is left
    // unchanged.
    val rowVM = this.safeGet(position) ?: return
    rowVM.rowVMs.forEach {
        it.behavior = null
        it.onDestroy()
    }
    this.removeAt(position)
}

internal fun MutableList<ArrayContainerRowVM>.removeAllRowVM(target: List<ArrayContainerRowVM>) {
    // Every row in target is destroyed, even one that is not in this list. removeAll then drops
    // the rows that are in the list, matched by equality.
    target.forEach {
        it?.rowVMs?.forEach {
            it.behavior = null
            it.onDestroy()
        }
    }
    this.removeAll(target)
}

abstract class FormArrayMiddlewareViewModel : FormControlViewModel(), ArrayControlFCProtocol,
    ArrayRowControlFCProtocol, ArrayColControlFCProtocol, ArrayControlProtocol,
    CacheSearchProtocol, ConstraintCheckProtocol {
    companion object {
        private const val TAG = "FormArrayMiddlewareViewModel"
        const val ARRAY_ROW_IDENTIFIER_KEY = "ARRAY_ROW_IDENTIFIER_KEY"
        private const val ARRAY_ROW_INPUT_PARAM_KEY = "ARRAY_ROW_INPUT_PARAM_KEY"
    }
    /**
     * Set to true by updateValue and insertRows, and not cleared anywhere in this class.
     */
    protected var isUpdateValue = false
    @JvmField
    var rowClass: Class<*> = ArrayContainerRowVM::class.java
    @JvmField
    var rowVMs: MutableList<ArrayContainerRowVM> = ArrayList()
    @JvmField
    var showingRowVMs: MutableList<ArrayContainerRowVM> = ArrayList()
    @JvmField
    var focusIndexPath = FormIndexPath()
    private val pickerOption = PickerOptionContainer()

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The base is released first, and then every row, including rows hidden by a search.
     */
    override fun release() {
        super.release()
        for (vm in rowVMs) {
            vm.release()
        }
    }

    /**
     * The context argument is not used; responsibility depends only on whether this control's
     * model contains a control with ctrlCode.
     */
    override fun isResponsible(ctrlCode: String, context: EventContext): Boolean {
        return model.findModelWithCode(ctrlCode) != null
    }

    /**
     * A true result lets the picker request go ahead. A true result also comes back when the
     * request does not come from a row of this array, that is, when there is no context, no row
     * identifier, no matching control or no row found. For a row request, cached options are
     * applied at once and false is returned. Otherwise the parameter key is attached to the
     * context, and the request goes ahead only if no equal request started within the last 30
     * seconds.
     */
    override fun shouldRequestOption(
        setterMixture: SetterMixture,
        inputParam: Map<String, Any?>
    ): Boolean {
        val context = setterMixture.eventContext ?: return true
        context.getUserInfoWithKey(ARRAY_ROW_IDENTIFIER_KEY) ?: return true
        val inputParamsString = combineInputParams(inputParam)
        if (!isResponsible(setterMixture.ctrlCode, context)) return true
        val vm = getRowVMByIdentifier(context.userInfo[ARRAY_ROW_IDENTIFIER_KEY] as String?) ?: return true
        // The row records which parameters it last loaded for this control, even when the reply
        // comes from the cache. acceptInnerCtrl delivers options only to rows whose record
        // matches.
        vm.pickerControlLoadParamsMap[setterMixture.ctrlCode] = inputParamsString
        val options = pickerOption.getOptions(setterMixture.ctrlCode, inputParamsString)
        val model = vm.firstVMByCode(setterMixture.ctrlCode)
        if (options != null && model is PickerProtocol) {
            model.updateOption2(setterMixture, UpdateValue(options))
            Log.d(TAG, "${inputParamsString}使用缓存数据设置")
            return false
        } else {
            // The parameter key travels in the context so acceptInnerCtrl can file the reply under
            // it. It is attached even when the request is then held back.
            context.appendUserInfo(ARRAY_ROW_INPUT_PARAM_KEY, inputParamsString)
            if (!pickerOption.canStartRequest(setterMixture.ctrlCode, inputParamsString)) {
                Log.d(TAG, "${inputParamsString}——————————请求已发起，等待")
                return false
            }
            Log.d(TAG, "${inputParamsString}允许请求")
            // Only the first mark sets the request time, so the 30-second window runs from that
            // first request.
            pickerOption.markRequest(setterMixture.ctrlCode, inputParamsString)
            return true
        }
    }

    override fun acceptInnerCtrl(
        ctrlCode: String,
        os: SetterMixture,
        values: Map<String, Any?>
    ): Boolean {
        // The event context must be non-null, or the !! throws. The parameter key is present only
        // if shouldRequestOption tagged the context.
        val userInfoWithKey =
            os.eventContext!!.getUserInfoWithKey(ARRAY_ROW_INPUT_PARAM_KEY)
        if (!isResponsible(ctrlCode, os.eventContext!!) || userInfoWithKey == null) return false
        // store options
        pickerOption.setOption(ctrlCode, userInfoWithKey as String, values)

        // send options to other rows
        for (vm in rowVMs) {
            val params = vm.pickerControlLoadParamsMap[ctrlCode]
            if (params == null || params != userInfoWithKey) {      // is not waiting this request
                continue
            }
            val model = vm.firstVMByCode(ctrlCode)
            if (model !is PickerProtocol) {
                continue
            }
            model.updateOption2(os, UpdateValue(values))
        }
        return true
    }

    override fun getIndexesInScope(scope: String?): Any? {
        // All indexes refer to rowVMs, not showingRowVMs; unknown scopes go to the protocol's
        // default.
        when (scope) {
            "focused" -> {
                // A focus row at or past the end yields an empty array instead of an index.
                if (this.focusIndexPath.row >= rowVMs.size) return arrayOf<Int>()
                return arrayOf(this.focusIndexPath.row)
            }
            "modified" -> {
                val res = ArrayList<Int>()
                for (index in rowVMs.indices) {
                    if (isModifiedRow(rowVMs[index])) {
                        for (rowSubModel in rowVMs[index].rowVMs) {
                            if (rowSubModel is FormControlViewModel  && !rowSubModel.isSameAsOriginValue()) {
                                res.add(index)
                                break
                            }
                        }
                    }
                }
                return res
            }
            "all" -> {
                return IntStream.range(0, rowVMs.size).toArray()
            }
            "checked" -> {
                val res = ArrayList<Int>()
                for (index in rowVMs.indices) {
                    if (rowVMs[index].isChecked) res.add(index)
                }
                return res
            }
            else -> {
                return super<ArrayControlFCProtocol>.getIndexesInScope(scope)
            }
        }
    }

    /**
     * Each element of the result is one row's sub view models, narrowed to the requested
     * properties; CHECKED and any other scope fall to the branch that takes every row.
     */
    override fun fetchVMs(context: GetterMixture?): List<MutableList<FormViewModel>> {
        val scopeType = context?.getScope() ?: GetterMixture.ScopeType.ALL
        val vms = ArrayList<MutableList<FormViewModel>>()
        when (scopeType) {
            GetterMixture.ScopeType.MODIFIED -> {
                for (rowVM in this.rowVMs) {
                    if (isModifiedRow(rowVM)) {
                        vms.add(this.filterVMByProperty(context, rowVM))
                    }
                }
            }
            GetterMixture.ScopeType.FOCUSED -> {
                // The filtered list is used only while a search hides some rows, so its size
                // differs from rowVMs, and only when the focus row lies inside it. For example,
                // with 5 rows, 2 shown and focus row 1, the result is showingRowVMs[1]. With
                // nothing filtered, rowVMs is used.
                val focusedRow: ArrayContainerRowVM? = if (this.showingRowVMs.size != this.rowVMs.size && this.showingRowVMs.size > this.focusIndexPath.row) {
                    this.showingRowVMs[this.focusIndexPath.row]
                } else if (this.rowVMs.size > this.focusIndexPath.row) {
                    this.rowVMs[this.focusIndexPath.row]
                } else {
                    null
                }
                if (focusedRow != null) {
                    vms.add(this.filterVMByProperty(context, focusedRow))
                }
            }
            else -> {
                for (rowVM in this.rowVMs) {
                    vms.add(this.filterVMByProperty(context, rowVM))
                }
            }
        }
        return vms
    }

    private fun filterVMByProperty(
        aspect: GetterMixture?,
        rowVM: ArrayContainerRowVM
    ): MutableList<FormViewModel> {
        val list = rowVM.subVMs
        // Without a getter, or with no properties, the row's whole subVMs list is returned.
        aspect ?: return list
        if (aspect.properties.isEmpty()) return list
        val filteredVMs = ArrayList<FormViewModel>()
        // The result follows the order of the properties. Each property takes the first control
        // with an equal code, codes with no match are skipped, and a property listed twice adds
        // its control twice.
        for (p in aspect.properties) {
            val i: FormViewModel? = list.find { TextUtils.equals(p.ctrlCode, it.code) }
            i?.let {
                filteredVMs.add(it)
            }
        }
        return filteredVMs
    }

    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        // With no getter, the defaults are every row, list output and no property filter.
        val scopeType = getterMixture?.getScope() ?: GetterMixture.ScopeType.ALL
        val dataType = getterMixture?.dataType ?: GetterMixture.DataType.LIST
        val properties = getterMixture?.properties ?: ArrayList()
        val keyName = getterMixture?.keyName ?: ""

        // Explicit indexes are honoured only for ALL and unlisted scopes; MODIFIED, FOCUSED and
        // CHECKED ignore them.
        val fetchedValueArray: List<FetchedValue> = when (scopeType) {
            GetterMixture.ScopeType.ALL -> {
                this.getAllValue(properties, getterMixture?.getIndexes() ?: emptyList())
            }
            GetterMixture.ScopeType.MODIFIED -> {
                this.getModifyValue(properties)
            }
            GetterMixture.ScopeType.FOCUSED -> {
                this.getFocusItemValue(properties)
            }
            GetterMixture.ScopeType.CHECKED -> {
                this.getCheckedValue(properties)
            }
            else -> {
        this.getAllValue(properties, getterMixture?.getIndexes() ?: emptyList())
            }
        }

        // SINGLE keeps only the first fetched row. Its bizData is copied into a new map stored
        // under keyName, with that row's file info; with no rows, an empty map is stored and the
        // file info is null.
        if (dataType == GetterMixture.DataType.SINGLE) {
            val singleBizData = HashMap<String, Any>()
            if (fetchedValueArray.isNotEmpty()) {
                singleBizData.putAll(fetchedValueArray[0].bizData)
            }
            val singleContainerBizData = HashMap<String, Any>()
            singleContainerBizData[keyName] = singleBizData
            return FetchedValue(
                singleContainerBizData,
                fetchedValueArray.firstOrNull()?.fileInfo
            )
        } else {
            // LIST stores one bizData per row, in row order, as a list under keyName, and appends
            // all rows' file infos. For example, two checked rows give keyName mapped to the list
            // [row1Data, row2Data].
            val allValue = FetchedValue()
            val multiBizDatas = ArrayList<Any?>()
            for (value in fetchedValueArray) {
                multiBizDatas.add(value.bizData)
                allValue.appendFileInfos(value.fileInfo)
            }
            val multiContainerBizData = HashMap<String, Any>()
            multiContainerBizData[keyName] = multiBizDatas
            allValue.appendBizData(multiContainerBizData)
            return allValue
        }
    }

    override fun updateValue(
        setterMixture: SetterMixture?,
        values: List<Map<String, Any?>>,
        pageInfo: PagingModel?
    ) {
        // Here this only raises isUpdateValue; the values and paging model are not applied to any
        // row.
        this.isUpdateValue = true
    }

    override fun getTotalRowVMs(): List<ArrayContainerRowVM> = rowVMs
    override fun getCurrentRowVMs(): List<ArrayContainerRowVM> = showingRowVMs

    override fun getFocusFormIndexPath(): FormIndexPath = focusIndexPath

    override fun insertRows(
        modelValue: Array<Map<*, *>>?,
        indexPath: Map<*, *>?,
        setter: FCArrayControlValueSetter?
    ): Boolean {
        this.isUpdateValue = true
        // The flag is raised before the protocol's default insertion runs.
        return super<ArrayControlFCProtocol>.insertRows(modelValue, indexPath, setter)
    }

    private fun getFocusItemValue(aspects: List<GetterPropertyMixture>?): List<FetchedValue> {
        val focusArray = ArrayList<FetchedValue>()
        // This reads from rowVMs, whereas the FOCUSED branch of fetchVMs reads from showingRowVMs
        // while a search is active. A focus row at or past the end gives an empty list.
        if (focusIndexPath.row >= this.rowVMs.size) return focusArray
        val focusRowVM = this.rowVMs[focusIndexPath.row]
        val focusValue = focusRowVM.fetchValue2(aspects)
        focusArray.add(focusValue)
        return focusArray
    }

    private fun getModifyValue(aspects: List<GetterPropertyMixture>?): List<FetchedValue> {
        val modifyArray = ArrayList<FetchedValue>()
        for (rowVM in this.rowVMs) {
            if (isModifiedRow(rowVM)) {
                for (rowSubModel in rowVM.rowVMs) {
                    if (rowSubModel is FormControlViewModel  && !rowSubModel.isSameAsOriginValue()) {
                        val modifyValue = rowVM.fetchValue2(aspects)
                        modifyArray.add(modifyValue)
                        break
                    }
                }
            }
        }
        return modifyArray
    }

    private fun getCheckedValue(aspects: List<GetterPropertyMixture>?): List<FetchedValue> {
        val checkedArray = ArrayList<FetchedValue>()
        for (rowVM in this.rowVMs) {
            if (rowVM.isChecked) {
                val checkedValue = rowVM.fetchValue2(aspects)
                checkedArray.add(checkedValue)
            }
        }
        return checkedArray
    }

    private fun getAllValue(
        aspects: List<GetterPropertyMixture>?,
        indexes: List<Int>?
    ): List<FetchedValue> {
        val allValueArray = ArrayList<FetchedValue>()
        val rowVMs: MutableList<ArrayContainerRowVM> = mutableListOf()
        // With indexes, rows are taken in the given order, repeats included, and indexes at or
        // beyond the row count are skipped. For example, indexes [2, 7, 0] over 3 rows give rows 2
        // and 0. With null or empty indexes, every row is taken.
        if (!indexes.isNullOrEmpty()) {
            for (i in indexes) {
                if (i < this.rowVMs.size) {
                    rowVMs.add(this.rowVMs[i])
                }
            }
        }else{
            rowVMs.addAll(this.rowVMs)
        }
        for (rowVM in rowVMs) {
            val allValue = rowVM.fetchValue2(aspects)
            allValueArray.add(allValue)
        }
        return allValueArray
    }

    override fun setCacheValue(cacheValueInfo: CacheValueInfo?) {
        // The key path has the form rowIndex;ctrlCode, so "3;amount" targets control amount in row
        // 3. A null info throws, and any other number of parts is ignored.
        val keyChain: String = cacheValueInfo!!.keyPath
        val parts = keyChain.split(";").toTypedArray()
        if (parts.size != 2) return
        // A row part that is not a number falls back to Int.MAX_VALUE, which always fails the
        // bounds check, so nothing is set.
        val rowIndex = SafeParser.safeToInt(parts[0], Int.MAX_VALUE)
        val ctrlCode = parts[1]
        if (this.rowVMs.isNotEmpty() == true && rowIndex < this.rowVMs.size) {
            val rowVM = this.rowVMs[rowIndex].rowVM
            val ctrlVM = rowVM.findViewModelByCode(ctrlCode)
            ctrlVM?.setCacheValue(cacheValueInfo)
        }
    }

    /**
     * The outer list is AND-ed and each inner list is OR-ed; for example, [[a, b], [c]] keeps rows
     * matching (a or b) and c. Empty properties show every row, nulls inside an inner list are
     * dropped, and an empty inner list matches no row.
     */
    override fun searchCache(properties: List<List<CacheConditionProperty?>>) {
        showingRowVMs.clear()
        if (properties.isEmpty()) {
            showingRowVMs.addAll(rowVMs)
        } else {
            for (rowVM in rowVMs) {
                var isEqual = true
                for (condition in properties) {
                    isEqual = orCondition(condition.filterNotNull(), rowVM) && isEqual
                    // Once one group fails, the remaining groups are skipped and the row is left
                    // out.
                    if (isEqual) continue
                    break
                }
                if (isEqual) {
                    showingRowVMs.add(rowVM)
                }
            }
        }
    }

    /**
     * After the base finishes, the signal goes to every view model in each row's flattened tree
     * that implements PageCacheSetValueDelegate, hidden rows included.
     */
    override fun onCacheRestoreFinished() {
        super.onCacheRestoreFinished()
        for (rowVM in rowVMs) {
            val flatViewModel = ViewModelFactory.Util.flatViewModel(rowVM.rowVM)
            for (viewModel in flatViewModel) {
                (viewModel as? PageCacheSetValueDelegate)?.onCacheRestoreFinished()
            }
        }
    }

    /**
     * Fields are checked in order, and one match sets the result to true. A later field with an
     * empty comparison resets it to false, so [x matches, y with no comparison] gives false. The
     * "__ismodified" field matches when any FormControlViewModel child differs from its original
     * value, and it is skipped for rows with no sub view models.
     */
    private fun orCondition(
        fields: List<CacheConditionProperty>,
        rowVM: ArrayContainerRowVM
    ): Boolean {
        var isEqual = false
        for (field in fields) {
            if ("__ismodified" == field.name) {
                val subVms = rowVM.subVMs ?: continue
                if (subVms.size <= 0) continue
                var isModified = false
                for (tmp in subVms) {
                    if (tmp !is FormControlViewModel) continue
                    val rowVMSame = tmp.isSameAsOriginValue()
                    if (!rowVMSame) {
                        isModified = true
                        break
                    }
                }
                if (!isModified && !isEqual) continue
            }else if(TextUtils.isEmpty(field.comparison)){
                // not exist comparison, resets the result
                isEqual = false
                continue
            } else {
                val vm = rowVM.firstMemoryVMByNameAndValue(field.name, field.value, field.comparison)
                // its or condition, or condition must have one true, if first false , set true
                if (vm == null && !isEqual) continue
            }
            isEqual = true
        }
        return isEqual
    }

    /**
     * Left empty, so check results reported to the array control itself have no effect here.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {}

    override fun execEvent2(
        eventBean: EventTriggerBean?,
        params: List<DataVM>?,
        userInfo: Map<String, Any>?,
        onComplete: EventCompletionCallback?
    ) {
        // The event runs only with a callback present and a non-empty trigger and handler;
        // otherwise onComplete is never called.
        if (getFormViewModelCallback() == null) return
        if (TextUtils.isEmpty(eventBean?.trigger)
            || TextUtils.isEmpty(eventBean?.handler)
        ) {
            return
        }
        val context = EventContext(eventBean)
        // The given userInfo replaces the context's user info, rather than being merged into it.
        context.userInfo = userInfo
        context.addParams(params)
        getFormViewModelCallback()?.execEvent(context, onComplete)
    }

    /**
     * The new row's values are applied, and its callback is set to an ArrayControlCallbackImp
     * bound to its identifier, so its events reach this array tagged with the row. The row is not
     * added to rowVMs here. Any reflection or update error is printed and the method returns null.
     */
    fun createRowVM(
        containerVM: FormViewModel?,
        values: Map<String, Any?>?,
        properties: List<SetterPropertyMixture>?
    ): ArrayContainerRowVM? {
        try {
            val createReflectRowVM = rowClass.getDeclaredConstructor(FormViewModel::class.java)
            createReflectRowVM.isAccessible = true
            val rowVM = createReflectRowVM.newInstance(containerVM) as ArrayContainerRowVM
            rowVM.updateValues2(properties, values)
            rowVM.resetCallback(ArrayControlCallbackImp(rowVM.identifier, this))
            return rowVM
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun createRowVM(
        containerVM: FormViewModel?,
        associationFormViewModels: List<FormViewModel?>?,
        values: Map<String, Any?>?,
        properties: List<SetterPropertyMixture>?
    ): ArrayContainerRowVM? {
        try {
            // MutableList::class.java is java.util.List, so rowClass needs a (FormViewModel, List)
            // constructor for this overload.
            val createReflectRowVM = rowClass.getDeclaredConstructor(
                FormViewModel::class.java,
                MutableList::class.java
            )
            createReflectRowVM.isAccessible = true
            val rowVM = createReflectRowVM.newInstance(containerVM, associationFormViewModels) as ArrayContainerRowVM
            rowVM.updateValues2(properties, values)
            rowVM.resetCallback(ArrayControlCallbackImp(rowVM.identifier, this))
            return rowVM
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    internal fun getRowVMByIdentifier(identifier: String?): ArrayContainerRowVM? {
        // Only rowVMs is searched, in order, and the first row with an equal identifier wins. A
        // null identifier matches only a row whose identifier is null.
        for (rowVM in this.rowVMs) {
            if (rowVM.identifier == identifier) return rowVM
        }
        return null
    }

    /**
     * Only the values are joined, in the map's iteration order, with no separator, and null values
     * add nothing. For example, {city: "SH", type: 2} gives "SH2". When nothing is added, the
     * fixed key "__EMPTY_PARAM_KEY" is used.
     */
    private fun combineInputParams(inputParams: Map<String, Any?>?): String {
        val keySb = StringBuilder()
        if (inputParams != null) {
            for (key in inputParams.keys) {
                val value = inputParams[key]
                val valueStr = value?.toString() ?: ""
                keySb.append(valueStr)
            }
        }
        if (TextUtils.isEmpty(keySb)) {
            keySb.append("__EMPTY_PARAM_KEY")
        }
        return keySb.toString()
    }

    internal class PickerOptionContainer {
        /**
         * Options are stored by control code and then by parameter string. Request start times are
         * stored by the key "ctrlCode_params".
         */
        private val optionsMap: MutableMap<String, MutableMap<String, Map<String, Any?>>> = HashMap()
        private val requestTimeMap: MutableMap<String, Long> = HashMap()

        fun getOptions(ctrlCode: String?, inputParamsString: String?): Map<String, Any?>? {
            if (optionsMap.containsKey(ctrlCode)) {
                // The !! cannot fail here, because the outer key was just checked. A known control
                // with unknown parameters yields null.
                return optionsMap[ctrlCode]!![inputParamsString]
            }
            return null
        }

        fun setOption(
            ctrlCode: String,
            inputParamsString: String,
            value: Map<String, Any?>?
        ) {
            if (!optionsMap.containsKey(ctrlCode)) {
                optionsMap[ctrlCode] = HashMap()
            }
            // A null reply leaves no options and keeps the request time, so the 30-second hold on
            // a repeat request still applies.
            if (value != null) {
                optionsMap[ctrlCode]!![inputParamsString] = value
                val requestKey = this.generateRequestKey(ctrlCode, inputParamsString)
                requestTimeMap.remove(requestKey)
            }
        }

        fun markRequest(ctrlCode: String, inputParamsString: String) {
            val requestKey = this.generateRequestKey(ctrlCode, inputParamsString)
            if (!requestTimeMap.containsKey(requestKey)) {
                requestTimeMap[requestKey] = System.currentTimeMillis()
            }
        }

        private fun generateRequestKey(ctrlCode: String, inputParamsString: String): String {
            return ctrlCode + "_" + inputParamsString
        }

        /**
         * @param inputParamsString 请求参数
         * @return true 应该处理请求 false 不应该处理请求
         */
        fun canStartRequest(ctrlCode: String, inputParamsString: String): Boolean {
            // 如果options已经存在
            if (getOptions(ctrlCode, inputParamsString) != null) {
                return false
            }
            // allow a new request once the previous one is older than 30 seconds
            val requestKey = this.generateRequestKey(ctrlCode, inputParamsString)
            val prevTime = requestTimeMap[requestKey]
            // For example, a request marked at 10000 ms with now at 25000 ms gives 15000, which is
            // not over 30000, so the request is held back. At 40001 ms it is allowed again.
            return prevTime == null || System.currentTimeMillis() - prevTime > 30000L
        }
    }
}
