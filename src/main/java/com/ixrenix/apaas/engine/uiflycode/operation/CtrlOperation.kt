package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter

interface CtrlOperation {
    /**
     * Properties are both written and read as strings.
     */
    fun setCtrlProperty(ctrlName: String, property: String, value: String)
    fun getProperty(ctrlName: String, propertyName: String): String
    fun getCtrlCode(ctrlName: String): String
    /**
     * value may be null, but getCtrlValue is declared to return a non-null Any.
     */
    fun setCtrlValue(ctrlName: String, value: Any?, setter: FCSetter?)
    fun getCtrlValue(ctrlName: String, getter: FCGetter?): Any
    fun callControlTriggerEvent(ctrlName: String?, triggerName: String?)
}
