/*
 * Hands the progress text to the current adapter for the child view at index; any exception is
 * printed and swallowed.
 */
package com.ixrenix.quarora.aiphoto.view

//侦测状态为12、13、14时不刷新进度
internal fun AISplicePhotoGridView.setCurrentProgress(detectStatus: Int, index: Int, progress: String) {
    try {
        if (detectStatus == 12 || detectStatus == 14 || detectStatus == 13) {
            return
        }

        // With no adapter nothing happens; an out-of-range index yields a null child from
        // getChildAt.
        getCurrentAdapter()?.refreshProgress(getChildAt(index), progress)
    } catch (e: Exception) {
        e.printStackTrace()
    }

}
