package com.ixrenix.apaas.android.login.entlogin

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.ixrenix.apaas.utils.StringUtil

/**
 * Each call adds a new TextWatcher, so calling it twice on one field fires the callback twice per
 * change.
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            // 内容为空时清除提示文字
            if (StringUtil.isBlank(s.toString())) {
                // Once the field is blank the hint is cleared, and this watcher never restores it.
                this@afterTextChanged.hint = ""
            }
        }

        override fun afterTextChanged(editable: Editable?) {
            // A null Editable is passed on as the string "null".
            afterTextChanged.invoke(editable.toString())
        }
    })
}
