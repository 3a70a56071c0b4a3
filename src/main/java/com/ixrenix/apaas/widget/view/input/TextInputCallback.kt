/*
 * Optional hooks that report text edits and focus changes from the input field.
 */
package com.ixrenix.apaas.widget.view.input

interface TextInputCallback {
    fun textInputDidEndEdit(text: String?, isFocus: Boolean) {}
    fun textDidChange(text: String?) {}
}
