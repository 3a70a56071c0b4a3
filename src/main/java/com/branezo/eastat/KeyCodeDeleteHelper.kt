/*
 * Makes deleting next to a DataBindingSpan take two presses: the first selects the whole span, and
 * the next falls through to normal deletion of that selection. The Boolean tells the caller
 * whether the press was handled.
 */
package com.branezo.eastat

import android.text.Selection
import android.text.Spannable
import android.util.Log

import com.branezo.eastat.span.DataBindingSpan

object KeyCodeDeleteHelper {

    fun onDelDown(text: Spannable): Boolean {
        val spanObjs = Selection.getSelectionStart(text).let { spanStart ->
            Selection.getSelectionEnd(text).let {

                text.getSpans(spanStart, it, DataBindingSpan::class.java)
                    .firstOrNull() { span ->
                        Log.d(
                            "KeyCodeDeleteHelper--getSpans",
                            "结束：${text.getSpanEnd(span)} 开始：${text.getSpanEnd(span)}"
                        )
                        // Only a span ending exactly at the selection start matches. With a span
                        // at [6,10] and the cursor at 10 it matches; once [6,10] is selected, 10
                        // != 6, so false is returned.
                        text.getSpanEnd(span) == spanStart
                    }
                    ?.let { span ->

                        return (spanStart == it).also {

                            // The non-local return yields true only for a collapsed cursor. A
                            // range selection is still widened to the span, but the key is not
                            // reported as handled.
                            text.getSpanStart(span).let { spanStart1 ->
                                text.getSpanEnd(span).let { spanEnd1 ->

                                    Log.d(
                                        "KeyCodeDeleteHelper--return",
                                        "结束：$spanEnd1 开始：$spanStart1"
                                    )
                                    Selection.setSelection(text, spanStart1, spanEnd1)
                                }
                            }
                        }

                    }
            }
        }
        return false
    }
}
