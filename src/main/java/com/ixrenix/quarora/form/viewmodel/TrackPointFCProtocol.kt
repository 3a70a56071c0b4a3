/*
 * Lets implementers answer the three-argument row control value lookup by providing only the
 * two-argument overload, which receives the same nullable index path and control name unchanged.
 */
package com.ixrenix.quarora.form.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter

interface TrackPointFCProtocol : ArrayRowControlFCProtocol {
    override fun getArrayRowControlValueByName(
        indexPath: Map<*, *>?,
        ctrlName: String?,
        field: FCControlValueGetter?
    ): Any {
        return getArrayRowControlValueByName(indexPath, ctrlName)
    }
}
