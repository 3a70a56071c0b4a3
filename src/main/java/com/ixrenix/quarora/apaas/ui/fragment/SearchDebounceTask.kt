/*
 * When the timer fires, it posts the search for the captured trimmed keyword onto the main thread
 * through Dispatcher.main.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import com.ixrenix.apaas.utils.Dispatcher

import java.util.TimerTask

/**
 * 防抖定时任务（延迟执行搜索）
 */
class SearchDebounceTask(
    private val fragment: ApplicationFragment2,
    private val trimKeyword: String
) : TimerTask() {

    override fun run() {
        Dispatcher.main {
            fragment.performSearch(trimKeyword)
        }
    }
}
