/*
 * Supplies default behaviour for an array-control protocol, so implementers start with no row view
 * models and a fixed focus index path unless they override these members.
 */
package com.ixrenix.quarora.form.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath

interface TrackFCProtocol : ArrayControlFCProtocol {
    /**
     * Each call builds a new empty mutable list, so changes a caller makes are not kept between
     * calls.
     */
    override fun getTotalRowVMs(): MutableList<ArrayContainerRowVM> {
        return mutableListOf()
    }

    override fun getCurrentRowVMs(): MutableList<ArrayContainerRowVM> {
        return mutableListOf()
    }

    override fun getFocusFormIndexPath(): FormIndexPath {
        // Builds a new FormIndexPath(0,0) on each call.
        return FormIndexPath(0,0);
    }

}
