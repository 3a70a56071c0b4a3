/*
 * Receives taps on the progress area and its close control, with the current style.
 */
package com.ixrenix.smart.widget.spu

interface LightFormProgressCallBack {
    fun didTouchProgress(currentStyle: ProgressStyle)
    fun didTouchClose(currentStyle: ProgressStyle)
}
