/*
 * Converts raw option data into lists of option maps for picker controls; the two-argument
 * convertOption pulls the data out of an update value and passes it to the one-argument form.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture

interface PickerProtocol {
    fun convertOption(values: Any?):List<Map<String, Any?>> {
        var options: List<Map<String, Any?>> = emptyList()

        // Only arrays and lists convert; anything else, null included, gives an empty list, and
        // elements that are not maps become empty maps, so [m, 5] gives [m, {}].
        when (values) {
            is Array<*> -> {
                options = values.map {
                    it as? Map<String, Any?> ?: emptyMap()
                }
            }

            is List<*> -> {
                options = values.map {
                    it as? Map<String, Any?> ?: emptyMap()
                }
            }
        }
        return options
    }

    fun convertOption(setterMixture: SetterMixture?,values: UpdateValue?):List<Map<String, Any?>>{
        var getVal: Any? = null
        if (values?.dataIsMap() == true) { //映射的值是JSON数据，需要获取keyName对应的值
            val mapValue = values.convertToMap()
            // The options sit under keyName; a missing key gives no options.
            getVal = mapValue?.get(setterMixture?.keyName)
        } else {
            getVal = values?.convertToList()
        }
        return convertOption(getVal)
    }

    fun updateOption2(setterMixture: SetterMixture?,values: UpdateValue?)

    fun  clearOptions(){

    }
}
