/*
 * Receives taps on LightFormProgress's strip or close icon, together with the style shown at that
 * moment.
 */
package com.ixrenix.apaas.android.lightform

interface LightFormProgressCallBack {

    fun didTouchProgress(currentStyle: ProgressStyle)

    fun didTouchClose(currentStyle: ProgressStyle)
}
