/*
 * Presents one getter property from a protocol property bean, a control getter or an array-row
 * control getter through shared accessors. Each constructor fills one source, and the accessors
 * try the protocol first and return an empty string when their source is absent. Only component is
 * read from all three sources, so an instance built from a control getter yields empty keyName,
 * ctrlCode, ctrlName and defaultValue.
 */
package com.ixrenix.apaas.engine.bizuiengine.getsetmixture

import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayRowControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter

/**
 * @Description: FC 和数据组件之间格式转换的 Getter Property
 */
class GetterPropertyMixture {

    val protocol: DataPropertyBean?
        get() {
            return _protocol
        }
    val ctrlFlycode: FCControlValueGetter?
        get() {
            return _ctrlFlycode
        }
    val arrayRowCtrlFlycode: FCArrayRowControlValueGetter?
        get() {
            return _arrayRowCtrlFlycode
        }

    private var _protocol: DataPropertyBean? = null
    private var _arrayRowCtrlFlycode: FCArrayRowControlValueGetter? = null
    private var _ctrlFlycode: FCControlValueGetter? = null

    constructor(protocol: DataPropertyBean) {
        _protocol = protocol
    }

    constructor(ctrlFlycode: FCControlValueGetter) {
        _ctrlFlycode = ctrlFlycode
    }

    constructor(arrayRowCtrlFlycode: FCArrayRowControlValueGetter) {
        _arrayRowCtrlFlycode = arrayRowCtrlFlycode
    }

    /**
     * The protocol reads the component through its ctrl. Both control getters hold it directly,
     * and a null value there becomes an empty string.
     */
    val component: String get() {
        protocol?.let {
            return it.ctrl.component
        }
        _ctrlFlycode?.let {
            return it.component ?: ""
        }
        _arrayRowCtrlFlycode?.let {
            return it.component ?: ""
        }
        return ""
    }

    /**
     * For an array-row getter, the key field serves as keyName, while its name field feeds
     * ctrlName.
     */
    val keyName: String get() {
        protocol?.let {
            return it.name
        }
        arrayRowCtrlFlycode?.let {
            return it.key ?: ""
        }
        return ""
    }

    val ctrlCode: String get() {
        protocol?.let {
            return it.ctrl.code
        }
        return ""
    }

    val ctrlName: String get() {
        arrayRowCtrlFlycode?.let {
            return it.name ?: ""
        }
        return ""
    }

    val defaultValue: String get() {
        protocol?.let {
            return it.value
        }
        return ""
    }
}
