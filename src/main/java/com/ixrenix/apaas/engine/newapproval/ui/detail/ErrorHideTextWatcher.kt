/*
 * Hides an error label as soon as the watched field holds any text. It never shows the label
 * again, so clearing the field does not bring the error back.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

class ErrorHideTextWatcher(
    private val tvError: TextView,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // An empty edit leaves the label as it is.
        if (!TextUtils.isEmpty(s.toString())) {
            tvError.visibility = View.GONE
        }
    }
}
