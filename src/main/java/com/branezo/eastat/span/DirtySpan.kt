package com.branezo.eastat.span

import android.text.Spannable

/**
 * A span that can tell when its text was edited and it should be cleared (see DirtySpanWatcher).
 */
interface DirtySpan {
    fun isDirty(text: Spannable): Boolean
}
