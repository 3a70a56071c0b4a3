/*
 * Contract for an input style that prepares an EditText and builds name spans.
 */
package com.ixrenix.quarora.widget.input

import android.text.Spannable
import android.widget.EditText

interface Method {
    fun init(editText: EditText)

    fun newSpannable(inputNameBean: InputNameBean): Spannable
}
