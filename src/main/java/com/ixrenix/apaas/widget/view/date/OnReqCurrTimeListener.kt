/*
 * Contract for a source that returns a time as a Long.
 */
package com.ixrenix.apaas.widget.view.date

interface OnReqCurrTimeListener {
    fun getTrueTime(): Long
}
