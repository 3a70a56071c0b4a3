/*
 * Presents one getter description from either a data protocol bean or an array control getter
 * through a single set of accessors. Each constructor fills one source, and the accessors check
 * the protocol first, then the array getter, and fall back to empty values. Some fields come from
 * only one source: ctrlCode from the protocol, and ctrlName and indexes from the array getter. The
 * event context is set only by the two-argument constructor.
 */
package com.ixrenix.apaas.engine.bizuiengine.getsetmixture

import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueGetter

/**
 * @Description: FC 和数据组件之间格式转换的 Getter
 */
class GetterMixture {

    val eventContext: EventContext?
        get() {
            return _eventContext
        }
    val protocol: DataGetterBean?
        get() {
            return _protocol
        }
    val arrayCtrlFlycode: FCArrayControlValueGetter?
        get() {
            return _arrayCtrlFlycode
        }

    enum class ScopeType {
        ALL, MODIFIED, CHECKED, FOCUSED
    }

    enum class DataType {
        SINGLE, LIST
    }

    private var _eventContext: EventContext? = null
    private var _protocol: DataGetterBean? = null
    private var _arrayCtrlFlycode: FCArrayControlValueGetter? = null

    constructor(protocol: DataGetterBean) {
        _protocol = protocol
    }

    constructor(eventContext: EventContext, protocol: DataGetterBean) {
        _eventContext = eventContext
        _protocol = protocol
    }

    constructor(arrayCtrlFlycode: FCArrayControlValueGetter) {
        _arrayCtrlFlycode = arrayCtrlFlycode
    }

    val keyName: String get() {
        protocol?.let {
            return it.name
        }
        arrayCtrlFlycode?.let {
            return it.name ?: ""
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
        arrayCtrlFlycode?.let {
            return it.name ?: ""
        }
        return ""
    }

    /**
     * Each protocol property or array rule is wrapped in a GetterPropertyMixture, so callers read
     * both sources the same way. A null rule list gives an empty list.
     */
    val properties: List<GetterPropertyMixture> get() {
        protocol?.let {
            return it.properties.map { propertyBean -> GetterPropertyMixture(propertyBean) }
        }
        arrayCtrlFlycode?.let {
            return it.rules?.map { rule -> GetterPropertyMixture(rule) } ?: emptyList()
        }
        return emptyList()
    }

    fun getIndexes(): List<Int> {
        arrayCtrlFlycode?.let {
            return it.indexes ?: emptyList()
        }
        return emptyList()
    }

    fun getScope(): ScopeType {
        val scope = when {
            protocol != null -> protocol!!.ctrl.scope
            arrayCtrlFlycode != null -> arrayCtrlFlycode!!.scope ?: ""
            else -> ""
        }
        // Matching is case-sensitive and falls back to ALL: "checked" gives CHECKED, while
        // "Checked" or an empty scope gives ALL.
        return when (scope) {
            "focused" -> ScopeType.FOCUSED
            "modified" -> ScopeType.MODIFIED
            "all" -> ScopeType.ALL
            "checked" -> ScopeType.CHECKED
            else -> ScopeType.ALL
        }
    }

    val dataType: DataType get() {
        val dataType = when {
            protocol != null -> protocol!!.dataType
            _arrayCtrlFlycode != null -> _arrayCtrlFlycode!!.dataType
            else -> ""
        }
        // "1" gives LIST, while "0", an empty string or any other code gives SINGLE.
        return when (dataType) {
            "0" -> DataType.SINGLE
            "1" -> DataType.LIST
            else -> DataType.SINGLE
        }
    }


}
