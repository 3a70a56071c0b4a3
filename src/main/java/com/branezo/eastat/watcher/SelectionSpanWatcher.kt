/*
 * Keeps the selection from stopping inside a span of the given class. Whenever either selection
 * marker moves into such a span, that marker is snapped to the nearer span boundary and the other
 * marker is left as it is.
 */
package com.branezo.eastat.watcher

import android.text.Selection
import android.text.Spannable

import kotlin.math.abs
import kotlin.reflect.KClass

class SelectionSpanWatcher<T : Any>(private val kClass: KClass<T>) : SpanWatcherAdapter() {

    /**
     * Last position handled for each marker; events that report an unchanged position are skipped.
     */
    private var selEnd: Int = 0
    private var selStart: Int = 0

    override fun onSpanChanged(
        text: Spannable,
        what: Any,
        ostart: Int,
        oend: Int,
        nstart: Int,
        nend: Int
    ) {
        if (what === Selection.SELECTION_END && selEnd != nstart) {
            selEnd = nstart
            text.getSpans(nstart, nend, kClass.java).firstOrNull()?.let {
                // With a span at [6,10], an end moved to 7 goes to 6 (3 > 1), and one moved to 8
                // goes to 10, because ties favour the span end.
                text.getSpanStart(it).also { st ->
                    text.getSpanEnd(it).also { end ->
                        Selection.setSelection(
                            text,
                            Selection.getSelectionStart(text),
                            if (abs(selEnd - end) <= abs(selEnd - st)) end else st
                        )
                    }
                }
            }
        }
        if (what === Selection.SELECTION_START && selStart != nstart) {
            selStart = nstart
            text.getSpans(nstart, nend, kClass.java).firstOrNull()?.let {
                text.getSpanStart(it).also { st ->
                    text.getSpanEnd(it).also { end ->
                        Selection.setSelection(
                            text,
                            if (abs(selStart - end) <= abs(selStart - st)) end else st,
                            Selection.getSelectionEnd(text)
                        )
                    }
                }
            }
        }
    }
}
