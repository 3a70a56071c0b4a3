/*
 * Host hooks for store-field text changes and upcoming picker display.
 */
package com.ixrenix.apaas.widget.view.storeinput

interface FormStoreInputCallback {
    fun willEnterPickerView()
    fun textChange(text: String)
}
