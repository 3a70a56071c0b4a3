/*
 * Wraps one of three setter sources behind one read-only view: a DataSetterBean (optionally with
 * its EventContext), an array-control value setter, or a picker-control option setter. Each
 * constructor fills one source and the setters are private, so the source is fixed once the object
 * is built. Getters try protocol, then array control, then picker control, and fall back to empty
 * values. `properties` wraps each source's rules as SetterPropertyMixture objects.
 */
package com.ixrenix.apaas.engine.bizuiengine.getsetmixture

import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter

class SetterMixture {
    enum class DataType {
        SINGLE,
        LIST,
    }

    var eventContext: EventContext? = null
        private set

    var protocol: DataSetterBean? = null
        private set

    var arrayCtrlFlycode: FCArrayControlValueSetter? = null
        private set

    var pickerCtrlFlycode: FCPickerControlOptionSetter? = null
        private set

    constructor(protocol: DataSetterBean) {
        this.protocol = protocol
    }

    constructor(eventContext: EventContext, protocol: DataSetterBean) {
        this.eventContext = eventContext
        this.protocol = protocol
    }

    constructor(arrayCtrlFlycode: FCArrayControlValueSetter) {
        this.arrayCtrlFlycode = arrayCtrlFlycode
    }

    constructor(pickerCtrlFlycode: FCPickerControlOptionSetter) {
        this.pickerCtrlFlycode = pickerCtrlFlycode
    }

    // 数据源对应的key
    val keyName: String
        get() = protocol?.name ?: arrayCtrlFlycode?.name ?: ""

    // 解析满足的控件
    val ctrlCode: String
        get() = protocol?.ctrlCode ?: ""

    // 解析满足的控件
    val ctrlName: String
        get() = protocol?.name ?: arrayCtrlFlycode?.name ?: ""

    // 拥有控件对应的多个属性
    val properties: List<SetterPropertyMixture>
        get() = if (protocol != null) {
            protocol!!.properties
                .map {
                    SetterPropertyMixture(it)
                }
        } else if (arrayCtrlFlycode != null) {
            // Array-control rules map one-to-one, and null rules give an empty list.
            arrayCtrlFlycode
                ?.rules
                ?.map { SetterPropertyMixture(it) } ?: emptyList()
        } else if (pickerCtrlFlycode != null) {
            pickerCtrlFlycode
                ?.rules
                ?.map {
                    // Picker rules are maps; a missing or non-String "key" or "property" becomes
                    // an empty string, and SetterPropertyMixture later reads the pair as keyName
                    // and component.
                    val keyName = it["key"] as? String ?: ""
                    val property = it["property"] as? String ?: ""
                    SetterPropertyMixture(Pair(keyName, property))
                } ?: emptyList()
        } else {
            emptyList()
        }

    // 解析数据类型
    val dataType: DataType
        get() {
            val type = protocol?.dataType ?: ""
            // Only "1" gives LIST; "0", any other value, or a mixture with no protocol (for
            // example one built from an array control) gives SINGLE.
            return if (type == "0") {
                DataType.SINGLE
            } else if (type == "1") {
                DataType.LIST
            } else {
                DataType.SINGLE
            }
        }
}
