/*
 * Writes a map of values back into DataVM entries. updateSettersValue routes each setter either to
 * a control by ctrlCode or, when there is no ctrlCode, unpacks values[keyName] into a single
 * object map and hands it to updatePropertiesValue. updatePropertiesValue writes each property to
 * a matching control or memory entry. It creates a MemoryVM for any key that has no existing
 * entry. Those new entries are returned up the call chain rather than inserted into vms.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.RawValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol

object ValueUpdater {

    fun updateSetterValue(formID: String, vms: Array<DataVM>, setter: SetterMixture, values: Map<String, Any>): List<DataVM> {
        // Delegates with a one-element list, and returns any MemoryVM entries that were created.
        return this.updateSettersValue(formID,vms, listOf(setter), values)
    }

    fun updateRawValue(eventContext: EventContext, vms: Array<DataVM>, values: Any?) {
        // The target control comes from the event context rather than from a setter. A null or
        // empty code makes this a no-op, as does a control that is not a RawValueProtocol.
        val ctrlCode = eventContext.rawValueCtrlCode
        if (ctrlCode.isNullOrEmpty()) {
            return
        }
        val vm = vms.firstViewVM(ctrlCode)
        if (vm is RawValueProtocol) {
            vm.updateRawValue(values)
        }
    }

    /**
     * 主数据赋值
     */
    fun updateSettersValue(formID: String, vms: Array<DataVM>, setters: List<SetterMixture>, values: Map<String, Any>):List<DataVM>{
        // Collects the MemoryVM entries created for keys that have no existing memory entry.
        val newVms = mutableListOf<DataVM>()
        setters.forEach {
            val ctrlCode = it.ctrlCode
            val keyName = it.keyName
            if(ctrlCode.isNotEmpty()){
                val ctrlVM = vms.firstViewVM(ctrlCode)
                // Checked in order: a ComplexValueProtocol control takes the whole values map, and
                // then a PickerProtocol control updates its options. Either case ends the handling
                // of this setter.
                if (ctrlVM is ComplexValueProtocol){
                    ctrlVM.updateValue(UpdateValue(values),it)
                    return@forEach
                }
                //界面动态赋值
                if(ctrlVM is PickerProtocol){
                    ctrlVM.updateOption2(it,UpdateValue(values))
                    return@forEach
                }
                // Otherwise each ComplexValueProtocol entry is offered the code through
                // acceptInnerCtrl, and the first one to accept stops the search. If none accepts,
                // the setter writes nothing.
                for (vm in vms) {
                    if (vm is ComplexValueProtocol){
                        if( vm.acceptInnerCtrl(ctrlCode,it,values)){
                            break
                        }
                    }
                }
            }else{
                // Without ctrlCode the data sits under keyName. A Map is used as is, while for a
                // List or an Array only the first element is applied, so [{a:1},{a:2}] writes a=1.
                // An empty collection or any other type writes nothing.
                if (values[keyName] is Map<*, *>){
                    val map = values[keyName] as? Map<String, Any>
                    map?.let { m ->
                        newVms.addAll(this.updatePropertiesValue(formID, vms,it.properties,m))
                    }
                }else if (values[keyName] is List<*>) {
                    val lst = values[keyName] as? List<Map<String, Any>>
                    lst?.let { l->
                        l.firstOrNull()?.let { m ->
                            newVms.addAll(this.updatePropertiesValue(formID, vms,it.properties,m))
                        }
                    }
                }else if (values[keyName] is Array<*>){
                    val lst = values[keyName] as? Array<Map<String, Any>>
                    lst?.let { l-> l.firstOrNull()?.let { m -> newVms.addAll(this.updatePropertiesValue(formID, vms,it.properties,m)) } }
                }
            }

        }
        return newVms
    }

    /**
     * 主数据的属性赋值
     */
    fun updatePropertiesValue(formID: String, vms: Array<DataVM>,properties: List<SetterPropertyMixture>,data:Map<String, Any>): List<DataVM> {
        // The array overload converts to a list and delegates.
        return this.updatePropertiesValue(formID,vms.toList(),properties,data)
    }
    fun updatePropertiesValue(
        formID: String, vms: List<DataVM>,
        properties: List<SetterPropertyMixture>,
        data: Map<String, Any>
    ): List<DataVM> {
        val newVms = mutableListOf<DataVM>()
        properties.forEach{
            val keyName = it.keyName
            val ctrlCode = it.ctrlCode
            val alise = it.alise
            // Properties whose keyName is absent from data are left untouched.
            if(data.containsKey(keyName)){
                val value :Any? = data[keyName]
                if(ctrlCode.isNotEmpty()){
                    // A control is used only if it is a SimpleValueProtocol and a ViewVM with
                    // exactly this code. If none matches, the value falls through to memory
                    // storage below.
                    val ctrlVM = vms.find { vm -> vm is SimpleValueProtocol && vm is ViewVM && vm.code == ctrlCode } as? SimpleValueProtocol
                    if (ctrlVM != null) {
                        ctrlVM.updateValue(value,it)
                        return@forEach
                    }
                }
                // When set, alise renames the memory key, so keyName "id" with alise "orderId"
                // stores the value under orderId.
                val aliseCode = if (alise.isEmpty())keyName else alise
                val keyVM = vms.firstMemoryVM(aliseCode)
                if(keyVM != null){
                    keyVM.updateValue(value)
                }else{
                    // The new entry is only returned and vms stays unchanged, so later lookups in
                    // this call do not see it.
                    newVms.add(MemoryVM(aliseCode,value))
                }
            }
        }
        return newVms
    }
}
