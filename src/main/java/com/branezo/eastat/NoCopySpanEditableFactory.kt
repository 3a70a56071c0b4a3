/*
 * Supplies editables that carry the same given NoCopySpan instances, each spanning the whole
 * copied text with inclusive ends so they widen as text is typed at either edge.
 */
package com.branezo.eastat

import android.text.Editable
import android.text.NoCopySpan
import android.text.Spannable
import android.text.SpannableStringBuilder

class NoCopySpanEditableFactory(private vararg val spans: NoCopySpan) : Editable.Factory() {
    override fun newEditable(source: CharSequence): Editable {
        return SpannableStringBuilder.valueOf(source).also {
            spans.forEach { span ->
                it.setSpan(
                    span,
                    0,
                    source.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
    }
}
