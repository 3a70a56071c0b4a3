/*
 * Wraps one setter property from one of four sources: a DataPropertyBean, a control value setter,
 * an array-row value setter, or a key/property pair. It resolves component, key, control code,
 * name and alias from whichever source was given. Each getter checks protocol first and returns an
 * empty string when the source lacks the field or the field is null.
 */
package com.ixrenix.apaas.engine.bizuiengine.getsetmixture

import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayRowControlValueSetter
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueSetter

class SetterPropertyMixture {

    var protocol: DataPropertyBean? = null
        private set

    var arrayRowCtrlFlycode: FCArrayRowControlValueSetter? = null
        private set

    var ctrlFlycode: FCControlValueSetter? = null
        private set

    var pair: Pair<String, String>? = null
        private set

    constructor(protocol: DataPropertyBean) {
        this.protocol = protocol
    }

    constructor(ctrlFlycode: FCControlValueSetter) {
        this.ctrlFlycode = ctrlFlycode
    }

    constructor(arrayRowCtrlFlycode: FCArrayRowControlValueSetter) {
        this.arrayRowCtrlFlycode = arrayRowCtrlFlycode
    }

    constructor(pair: Pair<String, String>) {
        this.pair = pair
    }

    val component: String
        get() = if (protocol != null) {
            protocol!!.ctrl.component
        } else if (ctrlFlycode != null) {
            ctrlFlycode!!.component ?: ""
        } else if (arrayRowCtrlFlycode != null) {
            arrayRowCtrlFlycode!!.component ?: ""
        } else if (pair != null) {
            // For a pair built from a picker rule, second holds the "property" value.
            pair!!.second
        } else {
            ""
        }

    /**
     * There is no branch for the control value setter, so that source gives an empty key.
     */
    val keyName: String
        get() = if (protocol != null) {
            protocol!!.name
        } else if (arrayRowCtrlFlycode != null) {
            arrayRowCtrlFlycode!!.key ?: ""
        } else if (pair != null) {
            pair!!.first
        } else {
            ""
        }

    val ctrlCode: String
        get() = if (protocol != null) {
            protocol!!.ctrl.code
        } else {
            ""
        }

    /**
     * Only the array-row source supplies a name; every other source gives an empty string.
     */
    val ctrlName: String
        get() = arrayRowCtrlFlycode?.name ?: ""

    val alise: String
        get() = protocol?.alias ?: ""
}
