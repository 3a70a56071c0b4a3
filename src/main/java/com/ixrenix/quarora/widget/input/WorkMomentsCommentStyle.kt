/*
 * Input style in which names become spans whose visible text is "@" followed by the bean's name,
 * built by SpanFactory. Delete key presses are routed through KeyCodeDeleteHelper.
 */
package com.ixrenix.quarora.widget.input

import android.text.Spannable
import android.view.KeyEvent
import android.widget.EditText
import com.branezo.eastat.KeyCodeDeleteHelper
import com.branezo.eastat.NoCopySpanEditableFactory
import com.branezo.eastat.SpanFactory
import com.branezo.eastat.span.DataBindingSpan
import com.branezo.eastat.watcher.SelectionSpanWatcher

object WorkMomentsCommentStyle : Method {

    override fun init(editText: EditText) {
        // The text is cleared first, so all later content is built by the new editable factory
        // with a SelectionSpanWatcher for DataBindingSpan.
        editText.setText(null)
        editText.setEditableFactory(NoCopySpanEditableFactory(SelectionSpanWatcher(DataBindingSpan::class)))
        editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    KeyCodeDeleteHelper.onDelDown((v as EditText).text)
                }
            }
            // Returning false leaves the event unconsumed, so after the helper runs on ACTION_DOWN
            // the EditText still handles the delete itself.
            false
        }
    }

    override fun newSpannable(inputNameBean: InputNameBean): Spannable =
        SpanFactory.newSpannable("@" + inputNameBean.name, inputNameBean)
}
