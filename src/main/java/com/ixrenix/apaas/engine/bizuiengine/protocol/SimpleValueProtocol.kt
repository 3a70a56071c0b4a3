/*
 * Value contract for simple controls: writes go through updateValue and reads through fetchValue,
 * and the emptiness check and clearing are built on those two.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture

interface SimpleValueProtocol {
    //根据属性设置值
    fun updateValue(value: Any?,propertyMixture: SetterPropertyMixture?)

    fun fetchValue(propertyMixture: GetterPropertyMixture?):String?{
        return null
    }

    fun isFetchEmptyValue(context:GetterPropertyMixture?):Boolean{
        val val0 = fetchValue(context)
        // Null or zero-length text counts as empty, but blank text such as " " does not.
        return val0 == null || val0.isEmpty()
    }


    fun emptyValue(){
        updateValue(null,null)
    }
}
