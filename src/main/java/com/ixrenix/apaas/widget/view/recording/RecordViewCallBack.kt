/*
 * Defines the callback that hands a list of recording records back.
 */
package com.ixrenix.apaas.widget.view.recording

import com.ixrenix.apaas.widget.view.recording.bean.RecordVideoVmData

interface RecordViewCallBack {
    fun callBack(videoVMData: List<RecordVideoVmData>)
}
