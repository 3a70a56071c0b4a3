/*
 * Defines the callback that receives recorded audio bytes with begin and end values.
 */
package com.ixrenix.apaas.widget.view.recording.record

interface RecordStreamListener {
    /**
     * 录音数据
     */
    fun recordOfByte(data: ByteArray, begin: Int, end: Int)
}
