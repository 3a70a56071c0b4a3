/*
 * Watches the search box and toggles the clear icon. Each change to a new trimmed keyword cancels
 * the pending timer and records the keyword on the fragment. An empty keyword then restores the
 * full list; otherwise a SearchDebounceTask is scheduled after SEARCH_DELAY_MS.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import java.util.Timer

/**
 * 搜索文本框监听器（带防抖、实时搜索）
 */
class SearchTextWatcher(
    private val icClean: ImageView,
    private val fragment: ApplicationFragment2
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val keyword = s?.toString() ?: ""

        // 显示/隐藏清除按钮
        icClean.visibility = if (keyword.isNotEmpty()) View.VISIBLE else View.GONE

        val trimKeyword = keyword.trim()
        // Edits such as "abc" to "abc " trim to the same keyword, so nothing is cancelled or
        // scheduled.
        if (trimKeyword == fragment.searchKeyword) return

        // 取消之前的防抖任务
        fragment.searchDebounceTimer?.cancel()

        fragment.searchKeyword = trimKeyword

        if (trimKeyword.isEmpty()) {
            // 搜索框清空，恢复显示全部数据
            fragment.restoreOriginalData()
        } else {
            // 延迟执行搜索（防抖）
            fragment.searchDebounceTimer = Timer()
            fragment.searchDebounceTimer?.schedule(
                SearchDebounceTask(fragment, trimKeyword),
                fragment.SEARCH_DELAY_MS
            )
        }
    }
}
