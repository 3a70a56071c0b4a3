/*
 * The contract for a sectioned list: the implementer keeps the SectionListRow list, builds section
 * and row view models from value maps, reloads the view, and renumbers positions after a removal.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.vm.model.SectionRowVM

interface SectionListBasicFCProtocol {

    fun getSectionsVM(): MutableList<SectionListRow>

    fun createSectionVM(setter: SetterMixture?, values: List<Map<String, Any?>>, index: Int)

    fun createRowVM(setter: SetterMixture?, data: Map<String, Any?>): SectionRowVM?

    fun reloadView()

    /**
     * 删除了某个vm之后  刷新数据位置
     */
    fun refreshSectionsVMPosition()
}
