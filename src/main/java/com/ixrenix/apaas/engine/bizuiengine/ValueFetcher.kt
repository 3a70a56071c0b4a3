/*
 * Gathers form values into a FetchedValue by reading the DataVM entries that match sorter, getter
 * or property descriptions. fetchGettersValue is the main entry point. For each getter it reads a
 * control by ctrlCode, reads a memory list by keyName, or else calls fetchPropertiesValue to build
 * a nested map under keyName. fetchPropertiesValue resolves each property from a control found by
 * code or by name, or from a memory entry by keyName. It falls back to defaultValue, which may be
 * a logic expression evaluated against formPage. Every step merges its result through
 * appendBizData, appendFetchedValue and appendFileInfos, so upload file info travels alongside the
 * business data.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.SorterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SorterValueProtocol
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo

/**
 * 获取数据辅助类
 */
object ValueFetcher {
    /**
     * 获取 SorterBean的 value
     */
    fun fetchValue(formID: String, vms: Array<DataVM>, sorterBean: SorterBean): FetchedValue {
        // Starts empty, and stays empty when ctrlCode is blank or when no matching control yields
        // a value.
        val fetchedValue = FetchedValue()
        if (sorterBean.ctrlCode.isNotEmpty()) {
            val ctrlCode = sorterBean.ctrlCode
            // An entry qualifies only if it is both a SorterValueProtocol and a ViewVM with
            // exactly this code, and the first match wins.
            val vm = vms.find { it is SorterValueProtocol && it is ViewVM && it.code == ctrlCode }
            (vm as? SorterValueProtocol)?.fetchValue()?.let {
                // The value is stored under the sorter's name, not its ctrlCode, so name "order"
                // gives {order: value}.
                fetchedValue.appendBizData(mapOf(sorterBean.name to it))
            }
        }

        return fetchedValue
    }

    /**
     * 获取GetterMixture类型的获取器 数据及属性
     */
    fun fetchGetterValue(formPage: EngineUIFlyCodeOperation2?, vms: Array<DataVM>, getter: GetterMixture): FetchedValue {
        // Wraps the single getter in a one-element list so that both entry points share the same
        // merging logic.
        return fetchGettersValue(formPage,vms, listOf(getter))
    }
    /**
     * 获取Getter数组中一个对象，可为 ctrls、keys 、vms
     */
    fun fetchGettersValue(
        formPage: EngineUIFlyCodeOperation2?,
        vms: Array<DataVM>,
        getters: List<GetterMixture>
    ): FetchedValue {
        // Accumulates the output of every getter, in list order.
        var fetchedValue = FetchedValue()

        for (eachGetterBean in getters) {
            val ctrlCode = eachGetterBean.ctrlCode

            // A non-empty ctrlCode takes precedence over dataType and properties, and the getter
            // is then read from the control alone.
            if (ctrlCode.isNotEmpty()) {
                // A control may implement both ComplexValueProtocol and FileTakerProtocol, in
                // which case both its values and its upload info are collected below.
                val ctrlVm = vms.firstViewVM(ctrlCode)

                //复杂类型控件：表格列，某类基础控件，内部虚拟列等
                (ctrlVm as? ComplexValueProtocol)?.fetchValue(eachGetterBean)?.let {
                    fetchedValue.appendFetchedValue(it)
                }

                //FileTake 控件
                (ctrlVm as? FileTakerProtocol)?.fetchUploadFileInfo()?.let {
                    // The upload info list is copied into a new ArrayList before it is appended.
                    fetchedValue.appendFileInfos(ArrayList(it))
                }
            }else if (eachGetterBean.dataType == GetterMixture.DataType.LIST){
                val keyVM = vms.firstMemoryVM(eachGetterBean.keyName)
                // A missing memory entry, or a value that is not a List, yields an empty list, so
                // keyName is still written.
                val array = keyVM?.fetchValue() as?List<Any?> ?: listOf<Any>()
                fetchedValue.appendBizData(mutableMapOf(eachGetterBean.keyName to array))
                continue

            } else {
                // With neither ctrlCode nor LIST, the properties are read as one object, so
                // keyName "user" with properties name and age becomes {user: {name: ..., age:
                // ...}}.
                val fetchedValueInner = fetchPropertiesValue(formPage,vms, eachGetterBean.properties)
                //对一个对象
                fetchedValue.appendBizData(mutableMapOf(eachGetterBean.keyName to fetchedValueInner.bizData))
                // File info from the nested properties is added at the top level, not nested under
                // keyName.
                fetchedValue.appendFileInfos(fetchedValueInner.fileInfo)
            }

            
        }

        return fetchedValue
    }

    /**
     * 提取获取KeyName及属性值
     */
    fun fetchPropertiesValue(
        formPage: EngineUIFlyCodeOperation2?,
        vms: List<DataVM>,
        properties: List<GetterPropertyMixture>
    ): FetchedValue {
        // Converts the list to an array and delegates to the array overload.
        return fetchPropertiesValue(formPage,vms.toTypedArray<DataVM>(),properties)
    }
    /**
     * 提取获取KeyName及属性值
     */
    fun fetchPropertiesValue(
        formPage: EngineUIFlyCodeOperation2?,
        vms: Array<DataVM>,
        properties: List<GetterPropertyMixture>
    ): FetchedValue {
        val bizData = mutableMapOf<String, Any>()
        val fileInfo = mutableListOf<UploadFileInfo>()
        properties.forEach{
            val ctrlCode = it.ctrlCode
            val ctrlName = it.ctrlName
            // Every property ends up as a String that starts empty, and only a non-null value from
            // a control or a memory entry replaces it.
            var value = ""
            var defaultValue = it.defaultValue
            val keyName = it.keyName
            if (ctrlCode.isNotEmpty()||ctrlName.isNotEmpty()) {
                // The lookup is by code when only ctrlCode is set and by name when only ctrlName
                // is set. When both are set, no control is used, and the value stays empty unless
                // defaultValue applies.
                val ctrlVM: SimpleValueProtocol? = if (ctrlCode.isNotEmpty() && ctrlName.isEmpty()) {
                    vms.find { vm -> vm is SimpleValueProtocol && vm is ViewVM && vm.code == ctrlCode } as? SimpleValueProtocol
                }else if (ctrlCode.isEmpty()&&ctrlName.isNotEmpty()) {
                    vms.find { vm -> vm is SimpleValueProtocol && vm is ViewVM && vm.name == ctrlName } as? SimpleValueProtocol
                }else{
                    null
                }
                ctrlVM?.let { vm->
                    vm.fetchValue(it)?.let { v->
                        value = v
                    }
                    // Upload info is collected from the same control when it is also a
                    // FileTakerProtocol, even if fetchValue returned null.
                    val fileTakerProtocol = if (vm is FileTakerProtocol) vm else null
                    fileTakerProtocol?.let{
                        fileInfo.addAll(it.fetchUploadFileInfo()) }
                }

            }else {
                // With neither ctrlCode nor ctrlName, the value comes from the memory entry named
                // keyName, and a blank keyName leaves it empty.
                if(keyName.isNotEmpty()){
                    val keyVM = vms.firstMemoryVM(keyName)
                    keyVM?.fetchStringValue()?.let { value = it }
                }
            }
            // defaultValue is used only when nothing non-empty was fetched. It is evaluated
            // through LogicExpressionParser.parser2 only when it is a logic expression and
            // formPage is present; otherwise its raw text is stored.
            if (value.isEmpty() && defaultValue.isNotEmpty()){
                if (LogicExpressionParser.isLogicExpression(defaultValue) && formPage != null)
                    defaultValue = LogicExpressionParser.parser2(formPage, defaultValue)
                value = defaultValue
            }
            // Keyed by keyName even when keyName is empty, so properties that share a keyName
            // overwrite each other and the last one wins.
            bizData[keyName] = value
        }
        return FetchedValue(bizData, fileInfo)

    }

}
