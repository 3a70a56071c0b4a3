/*
 * Wraps text in a SpannableString and attaches each given span across its full length; exclusive
 * ends keep the spans from growing when text is inserted at their edges.
 */
package com.branezo.eastat

import android.text.Spannable
import android.text.SpannableString

object SpanFactory {
    fun newSpannable(source: CharSequence, vararg spans: Any): Spannable {
        return SpannableString.valueOf(source).also {
            spans.forEach { span ->
                it.setSpan(
                    span,
                    0,
                    it.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

}
