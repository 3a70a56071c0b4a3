/*
 * Forwards both Method calls to the swappable method; init is skipped when it is null, but
 * newSpannable throws NullPointerException.
 */
package com.ixrenix.quarora.widget.input

import android.text.Spannable
import android.widget.EditText

class MethodContext : Method {

    var method: Method? = null

    override fun init(editText: EditText) {
        method?.init(editText)
    }

    override fun newSpannable(inputNameBean: InputNameBean): Spannable {
        return method?.newSpannable(inputNameBean) ?: throw NullPointerException("method: null")
    }
}
