/*
 * Describes how to leave form pages: exit() carries it out. Builder picks the variant: finish one
 * page, optionally by code, finish a number of pages, or finish back to a page code.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

abstract class FinishAction {
    abstract fun exit()

    object Builder {
        // @param code 页面编码，可为空
        fun finish(code: String? = null): FinishAction {
            return FinishPage(code)
        }

        fun finishCount(count: Int): FinishAction {
            return FinishPageCount(count)
        }

        fun finishToPageCode(code: String): FinishAction {
            return FinishToPage(code)
        }
    }
}
