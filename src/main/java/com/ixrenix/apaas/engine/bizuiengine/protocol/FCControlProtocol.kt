/*
 * Generic contract for reading and writing a control's value and named properties and for firing a
 * trigger by name.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter

interface FCControlProtocol{
    /**
     * Every default returns null or does nothing, so an implementer overrides only what it
     * supports.
     */
    fun  fetchControlValue(getter: FCGetter?):Any?{return null}
    fun  fetchControlPropertyValue(property: String):Any?{return null}
    fun  updateControlValue(value: Any?,setter:FCSetter?){}
    fun  updateControlProperty(property: String,value:Any?){}
    fun  callControlTriggerEvent(trigger:String){}
}
