/*
 * Defines the callback that asks the recording list page to refresh after a value changes or is
 * deleted.
 */
package com.ixrenix.apaas.widget.view.recording

import com.ixrenix.apaas.widget.view.recording.bean.RecordViewValue

interface RefreshRrecordListener {
    /**
     * 刷新操作列表页面
     */
    fun refreshAdapter(isValueChange: Boolean, data: RecordViewValue, delete: Boolean = false,position:Int = 0)
}
