/*
 * Receives taps on VisitTimeLineProgress's bar and close icon, together with its current style.
 */
package com.ixrenix.quarora.visittimeline

interface VisitTimelineProgressCallBack {

    /**
     * 点击进度控件
     */
    fun didTouchProgress(currentStyle: ProgressStyle)

    /**
     * 点击关闭按钮
     */
    fun didTouchClose(currentStyle: ProgressStyle)

}
