/*
 * Builds a row's fetched value as a map from each requested property's key name to its value. The
 * value comes from one of three sources. "__autoindex" reads a same-named child that implements
 * SimpleValueProtocol. Properties without a control code use a memory view model or, failing that,
 * a default value. All others are read from the control with that code. A null or empty property
 * list defers to the superclass.
 */
package com.ixrenix.apaas.vm.model

import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo

class ReorderListRow(containerVM: FormViewModel): ArrayContainerRowVM(containerVM) {

    override fun fetchValue2(properties: MutableList<GetterPropertyMixture>?): FetchedValue {
        if (properties.isNullOrEmpty()) return super.fetchValue2(properties)
        val mapValue = HashMap<String, Any>()
        // Nothing is ever added to this list, so the result always carries an empty file list.
        val list = ArrayList<UploadFileInfo>()
        properties.forEach {prop ->
            if ("__autoindex" == prop.keyName) {
                firstVMByName(prop.keyName)?.let {
                    if (it is SimpleValueProtocol) {
                        mapValue[prop.keyName] = it.fetchValue(null) ?: ""
                    }
                }
            } else if (TextUtils.isEmpty(prop.ctrlCode)) {
                // A memory view model's value wins over the default. If neither exists, the key is
                // left out of the map.
                val memoryVM = firstMemoryVMByName(prop.keyName)
                if (memoryVM != null) {
                    mapValue[prop.keyName] = memoryVM.fetchStringValue()
                } else if (!TextUtils.isEmpty(prop.defaultValue)) {
                    mapValue[prop.keyName] = prop.defaultValue ?: ""
                }
            } else {
                // A null control value is stored as an empty string, so the key is always present.
                mapValue[prop.keyName] = fetchControlValueWithCode(prop.ctrlCode, prop) ?: ""
            }
        }
        return FetchedValue(mapValue, list)
    }

}
