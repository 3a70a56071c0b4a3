/*
 * When a DirtySpan changes and reports itself dirty, removes every span overlapping its range that
 * the predicate accepts, which may include the DirtySpan itself.
 */
package com.branezo.eastat.watcher

import android.text.Spannable

import com.branezo.eastat.span.DirtySpan

/**
 * 清理脏Span
 */
class DirtySpanWatcher(private val removePredicate: (Any) -> Boolean) : SpanWatcherAdapter() {

    override fun onSpanChanged(
        text: Spannable,
        what: Any,
        ostart: Int,
        oend: Int,
        nstart: Int,
        nend: Int
    ) {
        if (what is DirtySpan && what.isDirty(text))
            text.getSpans(text.getSpanStart(what), text.getSpanEnd(what), Any::class.java)
                .filter(removePredicate)
                .forEach { text.removeSpan(it) }
    }
}
