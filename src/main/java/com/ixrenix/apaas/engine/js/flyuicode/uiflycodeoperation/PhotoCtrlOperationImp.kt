/*
 * Lets script code read and tag a photo control found by name. Each method runs a lookup inside
 * formPage2.dataVMSet.readVM and picks the first view model that is both an FCPhotoCtrlProtocol
 * and a ViewVM with a matching name. It then passes the call to that control, so with duplicate
 * names only the first match is used.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCPhotoCtrlProtocol
import com.ixrenix.apaas.engine.uiflycode.operation.PhotoCtrlOperation

internal interface PhotoCtrlOperationImp: CtrlOperationImp, PhotoCtrlOperation {

    override fun getCount(ctrlName: String): Int {
        // The count falls back to 0 when no control matches or the block yields null.
        return formPage2.dataVMSet.readVM { vmList ->
            val photoCtrl = vmList.find { it is FCPhotoCtrlProtocol && it is ViewVM && it.name == ctrlName } as? FCPhotoCtrlProtocol?

            photoCtrl?.getCount()
        } ?: 0
    }

    override fun getUrl(ctrlName: String, index: Int): String {
       // With no matching control the result is an empty string. The index is passed on as is, so
       // the control decides which index range it accepts.
       return formPage2.dataVMSet.readVM { vmList ->
            val photoCtrl = vmList.find { it is FCPhotoCtrlProtocol && it is ViewVM && it.name == ctrlName } as? FCPhotoCtrlProtocol?

           photoCtrl?.getUrl(index)
        } ?: ""
    }

    override fun updateTag(ctrlName: String, index: Int, tags: List<String>) {
        // Nothing is returned, and an unknown control name simply does nothing.
        formPage2.dataVMSet.readVM { vmList->
            val photoCtrl = vmList.find { it is FCPhotoCtrlProtocol && it is ViewVM && it.name == ctrlName } as? FCPhotoCtrlProtocol?

            photoCtrl?.updateTag(index, tags)
        }
    }
}
